/*
 * Builds an outgoing 269-byte frame from a command byte and content, padding the content with
 * random bytes below 200 and appending a checksum.
 */
package com.dorvavel.service;

public class SendDataPacket extends DataPacket {
    private byte command;

    public SendDataPacket(byte command, byte[] content) {
        this.command = command;
        super.mContent = content;
    }

    public byte[] toBytes() {
        // Only bytes 250 to 262 are written and the rest of the frame stays zero; content longer
        // than CONTENT_SIZE makes the arraycopy throw.
        byte[] frame = new byte[269];
        frame[250] = (byte) 1;
        frame[251] = this.command;
        byte[] bytes = new byte[CONTENT_SIZE];
        System.arraycopy(this.mContent, 0, bytes, 0, this.mContent.length);
        for (int length = this.mContent.length; length < CONTENT_SIZE; length++) {
            bytes[length] = (byte) ((int) (Math.random() * 200.0d));
        }
        System.arraycopy(bytes, 0, frame, 252, CONTENT_SIZE);
        // checksum over the command byte and the 10 content bytes
        int sum = 0;
        for (int index = 251; index < 262; index++) {
            sum += frame[index];
        }
        frame[262] = (byte) (sum % 256);
        return frame;
    }
}
