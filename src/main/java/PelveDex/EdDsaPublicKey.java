package PelveDex;

import java.security.PublicKey;
import java.util.Arrays;

/**
 * Wraps raw public key bytes. The constructor keeps the given array reference, and getKeyBytes
 * returns that same array.
 */
class EdDsaPublicKey implements PublicKey {

    private byte[] keyBytes;
    private AlgorithmParams algorithmParams;

    /**
     * Constructs a EdDsa public key given the raw key bytes and the
     * algorithm parameters
     *
     * @param keyBytes the raw public key bytes
     * @param algorithmParams the algorithm parameters
     */
    public EdDsaPublicKey(byte[] keyBytes, AlgorithmParams algorithmParams) {
        this.algorithmParams = algorithmParams;
        this.keyBytes = keyBytes;
    }

    public int getKeySize()
    {
        // Size in bits: 32 bytes gives 256, and null bytes give 0.
        return keyBytes == null ? 0 : keyBytes.length * 8;
    }
    /**
     * Get ASN.1 representation of EDDSA public key
     */
    @Override
    public byte[] getEncoded()
    {
        KeyInfoBuilder keyInfo = new KeyInfoBuilder();
        // The identifier is looked up by the params' name, so null params throw here.
        keyInfo.algorithm = AlgorithmIdentifiers.fromName(algorithmParams.getName());
        keyInfo.publicKey = keyBytes;
        return keyInfo.encode();
    }

    /**
     * Returns the EDDSA algorithm params
     *
     * @return the algorithm params
     */
    public AlgorithmParams getAlgorithmParams() {
        return algorithmParams;
    }

    /**
     * Returns the public key bytes
     *
     * @return the public key bytes
     */
    public byte[] getKeyBytes() {
        return keyBytes;
    }

    /**
     * Returns the algorithm "EdDSA".
     *
     * @return the algorithm "EdDSA".
     */
    @Override
    public String getAlgorithm() {
        return "EdDSA";
    }

    /**
     * Returns ""
     *
     * @return ""
     */
    @Override
    public String getFormat() {
        return "";
    }

    /**
     * Returns true if the other object is a EdDsaPublicKey and its key bytes are
     * equal by value. The algorithm params are ignored.
     *
     * @return true if the objects are equivalent
     */
    @Override
    public boolean equals(Object obj) {
        // instanceof also makes null compare unequal. Only the key bytes decide equality.
        if (!(obj instanceof EdDsaPublicKey)) {
            return false;
        }
        EdDsaPublicKey other = (EdDsaPublicKey)obj;
        return ArrayUtils.areEqual(getKeyBytes(), other.getKeyBytes());
    }

    /**
     * Returns the hashCode of the key bytes, as equals compares them.
     *
     * @return the hash code
     */
    @Override
    public int hashCode() {
        return Arrays.hashCode(getKeyBytes());
    }
}
