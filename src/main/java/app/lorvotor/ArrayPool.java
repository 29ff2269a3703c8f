package app.lorvotor;

import java.util.ArrayList;

import javacard.framework.SystemException;

/**
 * Keeps track of arrays allocated per memory category, so that all arrays of
 * a category can be zeroed on demand.
 */
public class ArrayPool {

    public ArrayList typeTwoObjects
        = new ArrayList();
    public ArrayList typeOneObjects
        = new ArrayList();

    /**
     * Adds the given object to the given list.
     *
     * @param object The object to add.
     * @param category The list category 2 or 1.
     */
    private void addToList(Object object, byte category) {
        // Only categories 1 and 2 exist; anything else throws ILLEGAL_VALUE before the array is
        // recorded.
        ArrayList list;
        switch (category) {
            case 1:
                list = typeOneObjects;
                break;
            case 2:
                list = typeTwoObjects;
                break;
            default:
                SystemException.throwIt(SystemException.ILLEGAL_VALUE);
                return;
        }
        list.add(object);
    }

    /**
     * Array types other than short, byte, boolean and Object arrays are left untouched. The lists
     * themselves keep every array, so they can be zeroed again later. Always returns true.
     */
    private boolean zeroizeList(ArrayList list) {
        for (int i = 0; i < list.size(); i++) {
            Object obj = list.get(i);
            Class aclass = obj.getClass();
            if (aclass == short[].class) {
                short[] shortArray = (short[]) list.get(i);
                for (int s = 0; s < shortArray.length; s++) {
                    shortArray[s] = 0;
                }
            } else if (aclass == byte[].class) {
                byte[] byteArray = (byte[]) list.get(i);
                for (int s = 0; s < byteArray.length; s++) {
                    byteArray[s] = 0;
                }
            } else if (aclass == boolean[].class) {
                boolean[] booleanArray = (boolean[]) list.get(i);
                for (int s = 0; s < booleanArray.length; s++) {
                    booleanArray[s] = false;
                }
            } else if (aclass == Object[].class) {
                Object[] objArray = (Object[]) list.get(i);
                for (int s = 0; s < objArray.length; s++) {
                    objArray[s] = null;
                }
            }
        }
        return true;
    }

    /**
     * Returns the category for list containing an object.
     *
     * @param object to find in the lists
     * @return The category if an object was found otherwise 0.
     */
    public byte findListType(Object object) {
        if (typeTwoObjects.contains(object)) {
            return 2;
        } else if (typeOneObjects.contains(object)) {
            return 1;
        }
        return 0;
    }

    /**
     * Returns a new array of shorts with the given length.
     * @param length The length of the array.
     * @param category The category of the array.
     */
    public short[] newShortArray(short length, byte category) {
        short[] o = new short[length];
        addToList(o, category);
        return o;
    }

    /**
     * Zeroes all arrays in the given list.
     *
     * @param category The category for the list with array objects.
     */
    public void clearList(byte category) {
        ArrayList list;
        switch (category) {
            case 1:
                list = typeOneObjects;
                break;
            case 2:
                list = typeTwoObjects;
                break;
            default:
                SystemException.throwIt(SystemException.ILLEGAL_VALUE);
                return;
        }
        zeroizeList(list);
    }

    /**
     * Returns a new array of bytes with the given length.
     *
     * @param length The length of the array.
     * @param category The category of the array.
     */
    public byte[] newByteArray(short length, byte category) {
        byte[] o = new byte[length];
        addToList(o, category);
        return o;
    }

    /**
     * Returns a new array of objects with the given length.
     * @param length The length of the array.
     * @param category The category of the array.
     */
    public Object[] newObjectArray(short length, byte category) {
        Object[] o = new Object[length];
        addToList(o, category);
        return o;
    }

    /**
     * Returns a new array of booleans with the given length.
     * @param length The length of the array.
     * @param category The category of the array.
     */
    public boolean[] newBooleanArray(short length, byte category) {
        boolean[] o = new boolean[length];
        addToList(o, category);
        return o;
    }

}
