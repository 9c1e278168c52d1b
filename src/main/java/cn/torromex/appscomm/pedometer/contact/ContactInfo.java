/*
 * Mutable holder for one contact's name, sort key, phone number, id and version; every field is
 * public and stays null until assigned.
 */
package cn.torromex.appscomm.pedometer.contact;

public class ContactInfo {
    public String displayName;
    public String sortId;
    public String phoneNumber;
    public String contactId;
    public String version;

    public ContactInfo() {

    }

    public String getSortId() {
        return sortId;
    }

    @Override
    public String toString() {
        // The contactId field is printed under the label id.
        return "ContactInfo{" +
                "displayName='" + displayName + '\'' +
                ", sortId='" + sortId + '\'' +
                ", phoneNumber='" + phoneNumber + '\'' +
                ", id='" + contactId + '\'' +
                ", version='" + version + '\'' +
                '}';
    }

}
