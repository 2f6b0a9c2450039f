/*
 * Drives the reminder and SMS paths through Robolectric shadows. The first test starts the
 * launcher activity and checks for one alarm repeating daily. It then schedules a one-off alarm
 * with a tap, delivers that alarm's broadcast by hand and inspects the notification it posts. The
 * second test sends SMS_RECEIVED broadcasts built by the sms helper and waits for stored rows; the
 * third calls BankSmsParser directly on several message forms.
 */
package com.example.moneymanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.provider.Telephony;

import com.example.moneymanager.activities.MainActivity;
import com.example.moneymanager.models.Transaction;
import com.example.moneymanager.utils.BankSmsParser;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlarmManager;

import java.io.ByteArrayOutputStream;
import java.util.List;

public class ReminderAndSmsTest extends AppTest {

    @Test
    public void testReminderAlarmPostsNotificationThatOpensApp() {
        register("asha@example.com", "secret1");
        Activity main = StartApp.launch(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        assertEquals(1, alarms.getScheduledAlarms().size());
        assertEquals(AlarmManager.INTERVAL_DAY, alarms.getScheduledAlarms().get(0).getIntervalMs());

        long before = System.currentTimeMillis();
        main.findViewById(R.id.tv_date).performClick();
        // The tap adds a second alarm, told apart from the daily one by its repeat interval of 0.
        ShadowAlarmManager.ScheduledAlarm test = alarms.getScheduledAlarms().stream()
                .filter(alarm -> alarm.getIntervalMs() == 0).findFirst().get();
        // The test alarm should fire about 5 s after the tap: before = 1000 and trigger = 6200
        // give |6200 - 1000 - 5000| = 200 < 1000, so a second of slack covers the time between
        // reading the clock and scheduling.
        assertTrue(Math.abs(test.getTriggerAtMs() - before - 5000) < 1000);

        // Nothing fires the alarm by time here: its saved intent is broadcast by hand, and idling
        // the main looper lets the receiver run before notifications are read.
        app.sendBroadcast(shadowOf(test.operation).getSavedIntent());
        shadowOf(android.os.Looper.getMainLooper()).idle();
        List<Notification> posted = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
                .getAllNotifications();
        assertEquals(1, posted.size());
        assertEquals(app.getString(R.string.notif_daily_reminder),
                posted.get(0).extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals(MainActivity.class.getName(),
                shadowOf(posted.get(0).contentIntent).getSavedIntent().getComponent().getClassName());
    }

    @Test
    public void bankSmsBecomesExpenseAndOtpIsIgnored() throws Exception {
        int userId = register("asha@example.com", "secret1");
        // Holds an OTP as well as a debit amount; only one row may be stored in the end, so this
        // message must not become a transaction.
        app.sendBroadcast(sms("Your OTP is 482913. Do not share. Rs. 100 debited"));
        app.sendBroadcast(sms("Your A/c XX1234 is debited with Rs. 450.00 at FRESH MART on 20-12-26. Avl Bal Rs. 9000"));
        // The test polls until a row appears instead of reading at once; onDb's checked exception
        // is wrapped unchecked so it can leave the condition lambda.
        await(() -> {
            try {
                return onDb(() -> db().transactionDao().getTransactionCount(userId, "0000-01-01", "9999-12-31")) > 0;
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        });
        List<Transaction> saved = onDb(() -> db().transactionDao()
                .getTransactionsByDateRangeSync(userId, "0000-01-01", "9999-12-31"));
        assertEquals(1, saved.size());
        assertEquals("EXPENSE", saved.get(0).getType());
        assertEquals(450, saved.get(0).getAmount(), 0.001);
        assertEquals("Other", saved.get(0).getCategoryName());
    }

    @Test
    public void bankSmsAmountFormsAndCardSpending() {
        // Indian digit grouping: 1,50,000.00 must parse as 150000.
        assertEquals(150000, BankSmsParser.parse(null, "Rs. 1,50,000.00 credited to your A/c XX1234").getAmount(), 0.001);
        assertEquals(500, BankSmsParser.parse(null, "INR500 debited from A/c XX1234").getAmount(), 0.001);
        // Card messages count as expenses despite the word Credit, both with debited and with used
        // for wording.
        assertEquals("EXPENSE", BankSmsParser.parse(null, "Your Credit Card XX1234 has been debited for Rs. 300").getType());
        assertEquals("EXPENSE", BankSmsParser.parse(null, "Credit Card XX1234 used for Rs. 250 at CAFE ONE on 20-12-26").getType());
    }

    /** An SMS_RECEIVED broadcast holding one GSM SMS-DELIVER message in the 7-bit alphabet. */
    private static Intent sms(String body) {
        String sender = "9876543210";
        ByteArrayOutputStream pdu = new ByteArrayOutputStream();
        pdu.write(0x00); // no service centre address
        pdu.write(0x04); // SMS-DELIVER
        pdu.write(sender.length());
        pdu.write(0x81);
        for (int i = 0; i < sender.length(); i += 2) {
            // Digits go two to a byte, low nibble first, so 98 becomes 0x89; reading i + 1 needs
            // an even digit count, as the ten-digit sender has.
            pdu.write((sender.charAt(i + 1) - '0') << 4 | (sender.charAt(i) - '0'));
        }
        pdu.write(0x00); // protocol
        pdu.write(0x00); // 7-bit alphabet
        pdu.write(new byte[]{0x62, 0x21, 0x52, 0x01, 0x00, 0x00, 0x00}, 0, 7);
        // The length written here counts characters (septets), not the packed bytes that follow.
        pdu.write(body.length());
        int bits = 0;
        int pending = 0;
        for (char c : body.toCharArray()) {
            // Each character's low 7 bits go above the pending bits and whole bytes leave low byte
            // first: Y (0x59) then o (0x6F) give 0x59 | 0x6F << 7 = 0x37D9 in 14 bits, so 0xD9 is
            // written and 0x37 stays with 6 bits.
            pending |= (c & 0x7F) << bits;
            bits += 7;
            while (bits >= 8) {
                pdu.write(pending & 0xFF);
                pending >>= 8;
                bits -= 8;
            }
        }
        // Fewer than 8 leftover bits go out as a last zero-padded byte; 8 characters fill exactly
        // 56 bits (7 bytes) and leave none.
        if (bits > 0) pdu.write(pending & 0xFF);
        // The platform's SMS parsing reads the message from the pdus array and the format extra.
        return new Intent(Telephony.Sms.Intents.SMS_RECEIVED_ACTION)
                .putExtra("pdus", new Object[]{pdu.toByteArray()})
                .putExtra("format", "3gpp");
    }
}
