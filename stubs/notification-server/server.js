// Stand-in for the notification server the kitchen screens reach at http://<db.hostname>:6677?userId=<token>
// (socket.io 2 / Engine.IO v3, the protocol of the io.socket 1.0.2 client jar).
// A screen that changes an order emits "notification_order_update" with a JSON text; the server passes that
// text on to every OTHER connected screen as "notification_order", so that they reload their orders.
// Usage: node server.js [host] [port]   (defaults 127.0.0.1 6677; env NOTIFY_HOST / NOTIFY_PORT)
const http = require('http');
const socketio = require('socket.io');

const host = process.argv[2] || process.env.NOTIFY_HOST || '127.0.0.1';
const port = parseInt(process.argv[3] || process.env.NOTIFY_PORT || '6677', 10);

const server = http.createServer();
const io = socketio(server);

io.on('connection', (socket) => {
  const userId = socket.handshake.query.userId;
  console.log(`screen connected: ${userId} (${socket.id})`);
  socket.emit('CONNECTION', `connected ${userId}`);

  socket.on('notification_order_update', (data) => {
    const text = typeof data === 'string' ? data : JSON.stringify(data);
    console.log(`notification_order_update from ${userId}: ${text}`);
    socket.broadcast.emit('notification_order', text);
  });

  socket.on('disconnect', () => console.log(`screen disconnected: ${userId}`));
});

server.listen(port, host, () => console.log(`notification server listening on ${host}:${port}`));
