package cn.torromex.appscomm.pedometer.service;

import cn.torromex.appscomm.pedometer.bluetooth.OtherFunction;
import cn.torromex.appscomm.pedometer.contact.ContactInfo;
import cn.torromex.appscomm.pedometer.util.CommandSender;
import cn.torromex.appscomm.pedometer.util.LogUtil;
import cn.torromex.appscomm.pedometer.util.SharedPrefs;

import java.util.ArrayList;

/**
 * 发送通讯录: pushes the phone's contacts to the watch once after binding. SendContactsTask starts
 * it while "sp_is_send_contacts" is set; once the last record is queued the flag is cleared, and
 * unbinding sets it again.
 */
public class SendContactsService {

    static final Class TAG = SendContactsService.class;

    public static void sendContacts() {
        ArrayList<ContactInfo> contacts = OtherFunction.getInstance().loadContacts();
        // On an empty list the flag stays set, so the contacts are tried again the next time
        // SendContactsTask runs.
        if (contacts == null || contacts.isEmpty()) {
            LogUtil.infoClass(TAG, "通讯录为空,不发送...");
            return;
        }
        LogUtil.infoClass(TAG, "开始发送通讯录,联系人数量:" + contacts.size());
        // The flag is cleared only through onAllContactsSent, not here, so an interrupted transfer
        // is started again later.
        CommandSender.getInstance().setContacts(null, contacts);
    }

    /**
     * Called by CommandSender when the record flagged as the last one has been handled.
     */
    public static void onAllContactsSent() {
        LogUtil.infoClass(TAG, "通讯录发送完毕");
        SharedPrefs.put("sp_is_send_contacts", false);
    }
}
