/*
 * Holds a one-byte tag and a byte-array value. The array passes through ArrayUtils.copy both in
 * the constructor and in getValue, and toString prints both as hex under the AdvertisementObject
 * label.
 */
package app.lorvotor;

import com.assaabloy.mobilekeys.common.tools.ArrayUtils;
import com.assaabloy.mobilekeys.common.tools.HexUtils;

/**
 * Handles the details of providing tagged advertising key and value pairs.
 */
public class TaggedValue
{
    private final byte tag;
    private final byte[] value;



    public TaggedValue(byte tag, byte[] value)
    {
        this.tag = tag;
        this.value = ArrayUtils.copy(value);
    }



    public byte[] getValue()
    {
        return ArrayUtils.copy(value);
    }



    public byte getTag()
    {
        return tag;
    }



    @Override
    public String toString()
    {
        return "AdvertisementObject{" +
                "tag=" + HexUtils.toHex(tag) +
                ", value=" + HexUtils.toHex(value) +
                '}';
    }
}
