/*
 * Holds the settings KeyDeriver reads: the MAC algorithm name, the fixed info, and the int that
 * KeyDeriver passes as its round count. label and context are stored but have no getters.
 */
package crypto.kdf;

public class KdfParameters
{
    protected String algorithm;
    protected String label;
    protected byte[] fixedInfo;    
    protected int    keyLength;
    protected byte[] context;
    /**
     * Leaves context null.
     */
    public KdfParameters(String algorithm, String label, byte[] fixedInfo, int length)
    {
        this(algorithm, label, fixedInfo, length, null);
    }
    public KdfParameters(String algorithm, String label, byte[] fixedInfo, int length, byte[] context)
    {
        this.algorithm = algorithm;
        this.label     = label;
        this.fixedInfo = fixedInfo;
        this.keyLength = length;
        this.context   = context;    
    }
    public String getAlgorithm()
    {
        return algorithm;
    }
    public int getKeyLength()
    {
        return keyLength;
    }   
    public byte[] getFixedInfo()
    {
        return fixedInfo;
    }
}
