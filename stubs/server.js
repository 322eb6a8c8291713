// Stand-in for the project's server: records each POSTed userId, answers with all it has recorded.
const ids = [];
require('http').createServer((req, res) => {
  let body = '';
  req.on('data', (chunk) => body += chunk);
  req.on('end', () => {
    const id = new URLSearchParams(body).get('userId');
    if (!id) { res.writeHead(400); return res.end('no userId'); }
    ids.push(id);
    res.end('recorded: ' + ids.join(', '));
  });
}).listen(3000, '127.0.0.1');
