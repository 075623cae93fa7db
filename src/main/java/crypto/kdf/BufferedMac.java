/*
 * Wraps a JCA Mac, collecting update input in an in-memory buffer and passing it to the Mac only
 * when the buffer would exceed 4096 bytes or at finalization. doFinal flushes everything buffered
 * and then finishes with its own input. doFinalTrimmed flushes all but the last trim buffered
 * bytes, discards those, and finishes with no extra input. setKey must run first, because the
 * underlying Mac rejects updates before it is initialized.
 */
package crypto.kdf;

import java.io.ByteArrayOutputStream;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class BufferedMac implements MacEngine 
{
    private Mac mac;
    private ByteArrayOutputStream buffer;
    private String algorithm;

    /**
     * Read once at construction and fixed by the algorithm, so later keying does not change it.
     */
    private int macLength;

    public BufferedMac(String algorithm) 
    {
        this.algorithm = algorithm;
        // The initial capacity matches the 4096-byte flush threshold used in update.
        this.buffer = new ByteArrayOutputStream(4096);
        try
            {
                this.mac = Mac.getInstance(algorithm);
                this.macLength = this.mac.getMacLength();
            }
        catch (NoSuchAlgorithmException e)
            {
                // An unknown algorithm name surfaces as an unchecked exception from the
                // constructor.
                throw new RuntimeException(e);
            }
    }
    // Feeds the buffered bytes to the MAC in 16-byte chunks, dropping the last 'off' bytes
    private void flushBlocks(int off)
    {
        byte[] buf = this.buffer.toByteArray();
        // With a 40-byte buffer and off 8, len is 32, fed as two 16-byte chunks; the reset below
        // then drops the trailing 8 bytes. If off exceeds the buffer size, len is negative and
        // nothing is fed.
        int len = buf.length - off;
        int offset = 0;

        while (offset < len)
            {
                int toDo = 16;
                if ((offset + toDo) > len)
                    {
                        toDo = len - offset;
                    }
                this.mac.update(buf, offset, toDo);
                offset += toDo;
            }
        this.buffer.reset();
    }
    @Override
    public int getMacLength() 
    {
        return this.macLength;
    }
    @Override
    public void setKey(byte[] key) 
    {
        try
            {

                // The key spec takes the same algorithm name the Mac was created with.
                this.mac.init(new SecretKeySpec(key, algorithm));
            }
        catch (InvalidKeyException e)
            {
                throw new RuntimeException(e);
            }

    }
    @Override
    public byte[] doFinal(byte[] input)
    {
        // Mac.doFinal processes the input after the flushed bytes and resets the Mac, so the same
        // key can be used for the next message.
        if (this.buffer.size() > 0)
            {
                flushBlocks(0);
            }
        return this.mac.doFinal(input);
    }
    public byte[] doFinalTrimmed(int trim)
    {
        if (this.buffer.size() > 0)
            {
                flushBlocks(trim);
            }
        return this.mac.doFinal();
    }
    public void update(byte[] inBuf, int inOff, int inLen) 
    {
        try
            {

                // Flushing before the write keeps the buffer at most 4096 bytes unless one input
                // is larger. For example, 4000 buffered bytes plus 200 new ones flush the 4000
                // first and leave 200.
                if ((this.buffer.size() + inLen) > 4096)
                    {
                        flushBlocks(0);
                    }
                this.buffer.write(inBuf, inOff, inLen);
            }
        catch (IllegalStateException e)
            {
                throw new RuntimeException(e);
            }
    }
}
