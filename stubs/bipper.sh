#!/bin/sh
# Stand-in for the bipper transmitter on the serial port bipper.port (9600 8N1).
# socat makes a pseudo-terminal pair: the screens open the near end (set bipper.port to $DIR/ttyBIPPER); the
# far end appends every frame received to $DIR/bipper.frames (raw bytes; a call of bipper 42 is
# 01 30 34 32 00 03). Read it with: xxd $DIR/bipper.frames
# Usage: sh stubs/bipper.sh [records folder]   (default $KDS_STUBS_DIR or /tmp/kds-stubs)
DIR=${1:-${KDS_STUBS_DIR:-/tmp/kds-stubs}}
mkdir -p "$DIR"
rm -f "$DIR/ttyBIPPER"
socat -u PTY,link="$DIR/ttyBIPPER",raw,echo=0,wait-slave OPEN:"$DIR/bipper.frames",creat,append &
pid=$!
trap 'kill $pid; wait $pid; exit 0' INT TERM
while [ ! -e "$DIR/ttyBIPPER" ]; do sleep 0.1; done
# Keep the near end open too, so that the far end goes on reading between the screens' openings.
exec 3<>"$DIR/ttyBIPPER"
wait $pid
