package ca.galdanex.cs858noshamirhost

const val PERMISSION_REQUEST_PHONE_STATE = 0
