/*
 * deriveKey encodes the password, creates a BufferedMac from the parameters' algorithm if no MAC
 * was supplied, and keys it with the password bytes. deriveBlocks then splits the requested length
 * into MAC-sized blocks, and computeBlock fills each one. The round count passed down comes from
 * getKeyLength, not from the requested length. The mac field persists across calls and is re-keyed
 * on every deriveKey.
 */
package crypto.kdf;

import java.util.Objects;

import util.CharEncoding;

/**
 * Derives key material from a password: the password keys a MAC, which is
 * applied repeatedly to the fixed info plus a block counter, XOR-ing the
 * results of all rounds into each output block.
 */
public class KeyDeriver
{
    /**
     * The MAC stays null until the first deriveKey creates one.
     */
    public KeyDeriver(KdfParameters params)
    {
        this.params = params;
        this.mac    = null;
    }
    public KeyDeriver(KdfParameters params, MacEngine mac)
    {
        this.params = params;
        this.mac    = mac;
    }
    private byte[] deriveBlocks(MacEngine mac, byte[] fixedInfo, int rounds, int length)
    {
        fixedInfo = (fixedInfo != null) ? fixedInfo : new byte[] {};        
        int macLength = mac.getMacLength();
        int blocks    = this.blockCount(length, macLength);
        // For length 40 and a 32-byte MAC: blocks is 2, left is 8, derived holds 64 bytes, and the
        // copy below trims it to 40.
        int left      = length-((blocks-1)*macLength);                   
        byte[] derived =  new byte[blocks*macLength];
        int count = 0;                

        for (int idx = 1; idx <= blocks; idx++)
            {
                computeBlock(derived, count, mac, fixedInfo, rounds, idx);
                count += macLength;
            }

        byte[] r = derived;
        
        // True only when length is not a multiple of the MAC length; otherwise derived is returned
        // as is.
        if (left < macLength)
            {
                 r = new byte[length];                 
                 System.arraycopy(derived,0,r,0,length);                 
            }
        
        return r;
    }
    private void computeBlock(byte[] k, int off, MacEngine mac, byte[] fixedInfo, int rounds, int block)
    {
        int macLength = mac.getMacLength();
        byte[] buffer = new byte[macLength];        
        // The first message is fixedInfo followed by the 4-byte block index, which starts at 1.
        // Each round MACs the previous output and XORs it into buffer, so zero rounds leave the
        // block all zero.
        byte[] msg = new byte[fixedInfo.length+4];
        System.arraycopy(fixedInfo, 0, msg, 0, fixedInfo.length);
        this.writeInt(msg, fixedInfo.length, block);
        
        for (int idx = 0; idx < rounds; idx++)
            {
                msg = mac.doFinal(msg);
                xorInto(buffer, msg);
            }
        System.arraycopy(buffer, 0, k, off, macLength);  
    }
    private void initMac(byte[] key)
    {     
        if (this.mac == null)
            {                
                this.mac = new BufferedMac(params.getAlgorithm());
            }        
        this.mac.setKey(key);
    }    
    private int blockCount(int keyLength, int macLength)
    {
        // Ceiling division: 40 bytes with a 32-byte MAC gives 1 + 1 = 2 blocks.
        return (keyLength/macLength) + ((keyLength%macLength > 0) ? 1 : 0);
    }
    private void xorInto(byte[] b1, byte[] b2)
    {
        // Runs over b1's length, so b2 must be at least as long; here both are MAC-length.
        for(int idx = 0; idx < b1.length; idx++)
            {
                b1[idx] ^= b2[idx];
            }
    }
    protected void writeInt(byte[] b, int idx, int data) {
        // Dividing and casting keeps the low 8 bits of each quotient, giving big-endian bytes for
        // non-negative values. For example, 258 becomes 0, 0, 1, 2.
        b[idx]   = (byte)(data / 16777216);
        b[idx+1] =  (byte)(data / 65536);
        b[idx+2] = (byte)(data / 256);
        b[idx+3] = (byte)data;
    }
    public byte[] deriveKey(char[] pwd, int len, boolean utf8)
    {
    	Objects.requireNonNull(pwd);  	        
    	this.initMac(CharEncoding.toBytes(pwd, utf8));
    	// A length of 0 means one full MAC output.
    	len = (len == 0) ? this.mac.getMacLength() : len;
        return deriveBlocks(this.mac, params.getFixedInfo(), params.getKeyLength(), len);
    }
    protected KdfParameters params;    
    protected MacEngine mac;
}
