/*
 * Sends a text through the default SmsManager only when the number passes isGlobalPhoneNumber and
 * is not empty. A true result means only that the message was handed over; with no sent or
 * delivery intents, nothing reports whether it arrived.
 */
package com.qualatec.piaolalayx.ability;

import android.content.Context;
import android.telephony.PhoneNumberUtils;
import android.telephony.SmsManager;

public class SmsUtil
{
	/**
	 * @Title: sendSMS
	 * @Description: 发送短信
	 * @param context
	 * @param phone
	 * @param smsContent
	 * @return boolean
	 */
    public static boolean sendSMS(Context context, String phone, String smsContent)
    {
        boolean result = false;
        
        if (PhoneNumberUtils.isGlobalPhoneNumber(phone) && phone.length() > 0  )
        {
            SmsManager smsManager = SmsManager.getDefault();
            smsManager.sendTextMessage(phone, null, smsContent, null, null);
            result = true;
        }
        return result;
    }
}
