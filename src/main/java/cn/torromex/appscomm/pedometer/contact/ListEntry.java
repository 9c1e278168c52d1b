/*
 * Holds a string key and value together with a boolean flag and a byte type, all public and all
 * set by the constructor.
 */
package cn.torromex.appscomm.pedometer.contact;

public class ListEntry {
    public String key;
    public String value;
    public boolean flag;
    public byte type;

    public ListEntry(String key, String value, boolean flag, byte type) {
        this.key = key;
        this.value = value;
        this.flag = flag;
        this.type = type;
    }
}
