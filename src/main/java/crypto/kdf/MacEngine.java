/*
 * Package-private MAC contract used by KeyDeriver and implemented by BufferedMac.
 */
package crypto.kdf;

interface MacEngine 
{
    public int getMacLength(); 
    public void setKey(byte[] key);
    public byte[] doFinal(byte[] input);
}
