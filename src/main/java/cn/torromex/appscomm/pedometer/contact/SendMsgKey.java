/*
 * Key made of a name and a time; equals and hashCode both use these two fields, so equal keys hash
 * alike and the class works as a hash key.
 */
package cn.torromex.appscomm.pedometer.contact;

public class SendMsgKey {
    public String name;
    public Long time;

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        else if (obj instanceof SendMsgKey) {
            SendMsgKey other = (SendMsgKey) obj;
            // A null name or time on this object throws NullPointerException here and in hashCode.
            if (this.name.equals(other.name) && this.time.equals(other.time))
                return true;
        }
        return false;
    }

    @Override
    public int hashCode() {
        int result = this.name.hashCode();
        result = 31 * result + time.hashCode();
        return result;
    }

    @Override
    public String toString() {
        return "SendMSG{" +
                "name='" + name + '\'' +
                ", time=" + time +
                '}';
    }
}
