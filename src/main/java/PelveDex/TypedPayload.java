package PelveDex;

class TypedPayload {
    public int type = 0;

    public byte[] payload = ArrayUtils.EMPTY;

    TypedPayload(InputBuffer b) {
        type = b.readInt();
        payload = b.readBytes(b.readInt());
    }

    /**
     * Constructor.
     */
    public TypedPayload() {
        type = 0;
    }

    /**
     * Constructor.
     *
     * @param type The payload type.
     * @param payload The payload bytes.
     */
    public TypedPayload(int type, byte[] payload) {
        this.type = type;
        this.payload = payload;
    }

    /**
     * Serialize the typed payload to a byte array.
     *
     * @return The serialized typed payload
     */
    public byte[] serialize() {
        OutputBuffer b = new OutputBuffer();

        b.writeInt(type);
        int length = (payload == null) ? 0: payload.length;
        b.writeInt(length);
        if (length > 0) {
            b.writeBytes(payload);
        }

        return b.toByteArray();
    }
}
