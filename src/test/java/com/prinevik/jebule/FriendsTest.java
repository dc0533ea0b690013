/*
 * Covers the friends feature: the list of saved friends, the add menu with its scan results,
 * lookup by id, adding from a user card, and a friend's daily health page. Local friends go
 * through GlobalGreenDAO, while users and health records are put on StandInServer; each lookup
 * finishes only after idle() runs the queued work. Screens are checked through the texts they show
 * and the intents they fire.
 */
package com.prinevik.jebule;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;

import cn.bmob.v3.StandInServer;

import com.prinevik.jebule.bmob.bean.MyUser;
import com.prinevik.jebule.greendao.FriendData;
import com.prinevik.jebule.greendao.HrpData;
import com.prinevik.jebule.greendao.SleepData;
import com.prinevik.jebule.greendao.SportData;
import com.prinevik.jebule.utility.Friend;
import com.prinevik.jebule.utility.GlobalGreenDAO;
import com.xys.libzxing.zxing.activity.CaptureActivity;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;

import java.util.Calendar;

public class FriendsTest extends AppTestBase {

    /**
     * Only the object id and name are set, since the list and the title need nothing else.
     */
    private static FriendData friend(String objectid, String name) {
        FriendData data = new FriendData();
        data.setObjectid(objectid);
        data.setName(name);
        return data;
    }

    private static String shown(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void listShowsSavedFriendsAndOpensAFriendsDay() {
        // One friend is saved before setup, so the first title is formatted with 1.
        GlobalGreenDAO.getInstance().saveFriendData(friend("a1", "Ann"));
        ActivityController<FriendsActivity> controller = Robolectric.buildActivity(FriendsActivity.class).setup();
        FriendsActivity friends = controller.get();
        assertEquals(String.format(text(R.string.friend_title), 1), shown(friends, R.id.tvTitle));
        GlobalGreenDAO.getInstance().saveFriendData(friend("b2", "Bob"));
        // The second friend is saved while the screen is open. Only pause and resume make it
        // appear, so the list and title are reloaded on resume.
        controller.pause().resume();
        ListView list = (ListView) friends.findViewById(R.id.listview);
        // A Robolectric ListView lays out no rows until populateItems is called, and getCount and
        // item clicks rely on it.
        shadowOf(list).populateItems();
        assertEquals(2, list.getCount());
        assertEquals(String.format(text(R.string.friend_title), 2), shown(friends, R.id.tvTitle));
        // Position 1 is the second saved friend. Its id "b2" travels in the "user" extra as a
        // Friend.
        shadowOf(list).performItemClick(1);
        Intent intent = nextStarted();
        assertEquals(FriendHealthActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("b2", ((Friend) intent.getSerializableExtra("user")).getObjectId());
    }

    @Test
    public void addMenuAndScannedCodes() {
        // signIn creates a user on the server, so a scanned code can name an object id that
        // exists.
        MyUser ann = signIn("13800000001");
        FriendsActivity friends = start(FriendsActivity.class);
        friends.findViewById(R.id.llAdd).performClick();
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        // Each menu item is passed straight to the activity's onMenuItemClick.
        friends.onMenuItemClick(popup.getMenu().findItem(R.id.add_friends));
        assertEquals(AddFriendsActivity.class.getName(), nextStarted().getComponent().getClassName());
        friends.onMenuItemClick(popup.getMenu().findItem(R.id.scan));
        Intent scan = nextStarted();
        assertEquals(CaptureActivity.class.getName(), scan.getComponent().getClassName());

        // A result of "jebule-user:" followed by an object id is looked up on the server. Once
        // idle lets that query finish, the card opens for that user.
        shadowOf(friends).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("result", "jebule-user:" + ann.getObjectId()));
        idle();
        Intent card = nextStarted();
        assertEquals(CardActivity.class.getName(), card.getComponent().getClassName());
        assertEquals(ann.getObjectId(), ((MyUser) card.getSerializableExtra("myuser")).getObjectId());

        // The same prefix with an unknown id has nothing to open and only shows the no-such-friend
        // toast.
        shadowOf(friends).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("result", "jebule-user:nobody"));
        idle();
        assertEquals(text(R.string.friend_no_exist), toast());

        // Here the prefix appears but not at the start, so the text is not treated as a user code.
        // The whole text opens in WebActivity, and no idle is needed because no lookup runs.
        shadowOf(friends).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("result", "see jebule-user:x"));
        Intent web = nextStarted();
        assertEquals(WebActivity.class.getName(), web.getComponent().getClassName());
        assertEquals("see jebule-user:x", web.getStringExtra("content"));
    }

    @Test
    public void findById() {
        MyUser ann = signIn("13800000001");
        AddFriendsActivity add = start(AddFriendsActivity.class);
        EditText id = (EditText) add.findViewById(R.id.etAddFriend);
        View clear = add.findViewById(R.id.ivClearAddFriend);
        // Tapping with an empty field shows the mine_feedback_content toast before any lookup.
        add.findViewById(R.id.tvAddFriend).performClick();
        assertEquals(text(R.string.mine_feedback_content), toast());
        id.setText("nobody");
        // The clear icon follows the field: it is visible once there is text and INVISIBLE, not
        // GONE, once cleared.
        assertEquals(View.VISIBLE, clear.getVisibility());
        add.findViewById(R.id.tvAddFriend).performClick();
        idle();
        assertEquals(text(R.string.friend_no_exist), toast());
        clear.performClick();
        assertEquals("", id.getText().toString());
        assertEquals(View.INVISIBLE, clear.getVisibility());
        // Spaces on both sides are trimmed before the lookup, so the padded id still finds the
        // user.
        id.setText(" " + ann.getObjectId() + " ");
        add.findViewById(R.id.tvAddFriend).performClick();
        idle();
        assertEquals(ann.getObjectId(), ((MyUser) nextStarted().getSerializableExtra("myuser")).getObjectId());
    }

    @Test
    public void cardAddsTheUserOnce() {
        MyUser ann = signIn("13800000001");
        ann.setNickName("Ann");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CardActivity.class).putExtra("myuser", ann);
        CardActivity card = start(CardActivity.class, intent);
        assertEquals("Ann", shown(card, R.id.tvNickName));
        // The user has no avatar, so the card shows the icon_head mipmap.
        assertEquals(R.mipmap.icon_head, shadowOf(((android.widget.ImageView) card.findViewById(R.id.ivRoundView))
                .getDrawable()).getCreatedFromResId());
        card.findViewById(R.id.tvAddFriend).performClick();
        assertEquals("Ann", GlobalGreenDAO.getInstance().loadAllFriendData().get(0).getName());
        // The second tap finds the object id already saved. It shows a toast, and the count stays
        // at 1.
        card.findViewById(R.id.tvAddFriend).performClick();
        assertEquals(text(R.string.friend_exist), toast());
        assertEquals(1, GlobalGreenDAO.getInstance().loadAllFriendData().size());
    }

    @Test
    public void friendsDayFromTheServer() {
        Calendar today = Calendar.getInstance();
        int y = today.get(Calendar.YEAR);
        int m = today.get(Calendar.MONTH) + 1;
        int d = today.get(Calendar.DATE);
        // For a1 today, each expected figure is the sum of the two records: 1000+500 = 1500 steps,
        // 1500+1000 = 2500 shown as 2.50 km, and 40000+45000 = 85000 shown as 85.0 kcal. The zz
        // record belongs to another user and must not count.
        StandInServer.put(new SportData("a1", y, m, d, 1000, 1500, 40000));
        StandInServer.put(new SportData("a1", y, m, d, 500, 1000, 45000));
        StandInServer.put(new SportData("zz", y, m, d, 9999, 9999, 9999));
        // Sleep phases arrive out of order: light 60 min, deep 90 min, awake 30 min, light 20 min.
        StandInServer.put(new SleepData("a1", y, m, d, 150, SleepData.MODE_DEEP));
        StandInServer.put(new SleepData("a1", y, m, d, 90, SleepData.MODE_LIGHT));
        StandInServer.put(new SleepData("a1", y, m, d, 240, SleepData.MODE_AWAKE));
        StandInServer.put(new SleepData("a1", y, m, d, 270, SleepData.MODE_LIGHT));
        // Sorted by minute (90, 150, 240, 270, 290), each phase runs until the next entry. Sleep
        // is light plus deep, 60+90+20 = 170, with the 30 awake minutes left out; light alone is
        // 60+20 = 80.
        StandInServer.put(new SleepData("a1", y, m, d, 290, SleepData.MODE_AWAKE));
        // The heart rates are 72, 65 and 90, giving max 90 and min 65. The average is 227/3 =
        // 75.67 but is shown as 75, so it is cut, not rounded.
        StandInServer.put(new HrpData("a1", y, m, d, 600, 72));
        StandInServer.put(new HrpData("a1", y, m, d, 610, 65));
        StandInServer.put(new HrpData("a1", y, m, d, 620, 90));

        Friend friend = new Friend();
        friend.setObjectid("a1");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FriendHealthActivity.class).putExtra("user", friend);
        // setup() runs create through resume, which starts the server queries; the idle that
        // follows lets them finish.
        ActivityController<FriendHealthActivity> controller = Robolectric.buildActivity(FriendHealthActivity.class, intent).setup();
        FriendHealthActivity day = controller.get();
        idle();
        String date = String.format("%04d-%02d-%02d", y, m, d);
        assertEquals(date, shown(day, R.id.tvDate));
        assertEquals(text(R.string.friend_step_count) + "1500", shown(day, R.id.tvSportStep));
        assertEquals(text(R.string.friend_distance) + "2.50 km", shown(day, R.id.tvSportInstance));
        assertEquals(text(R.string.friend_cal) + "85.0 kcal", shown(day, R.id.tvSportCal));
        assertEquals(text(R.string.friend_hr_max) + "90 bpm", shown(day, R.id.tvMax));
        assertEquals(text(R.string.friend_hr_ave) + "75 bpm", shown(day, R.id.tvAve));
        assertEquals(text(R.string.friend_hr_min) + "65 bpm", shown(day, R.id.tvMin));
        assertEquals(text(R.string.friend_sleep) + "170 min", shown(day, R.id.tvSleep));
        assertEquals(text(R.string.friend_deep) + "90 min", shown(day, R.id.tvDeep));
        assertEquals(text(R.string.friend_light) + "80 min", shown(day, R.id.tvLight));
        // This switches to non-metric units. commit() writes at once, so the reload on the resume
        // below shows 2.5 km as about 1.55 mi.
        day.getSharedPreferences("wristband_config", 0).edit().putBoolean("unit_metric", false).commit();
        // Left and back twice before the server answers: no loading dialog stays up.
        for (int i = 0; i < 2; i++) {
            InstrumentationRegistry.getInstrumentation().callActivityOnPause(day);
            InstrumentationRegistry.getInstrumentation().callActivityOnResume(day);
        }
        idle();
        // Each resume may raise a loading dialog, but none may stay showing once all the answers
        // are in.
        assertTrue(ShadowDialog.getShownDialogs().stream().noneMatch(Dialog::isShowing));
        assertEquals(text(R.string.friend_distance) + "1.55 mi", shown(day, R.id.tvSportInstance));
        // llDate opens a DatePickerDialog, which is left unanswered.
        day.findViewById(R.id.llDate).performClick();
        assertTrue(ShadowDialog.getLatestDialog() instanceof DatePickerDialog);

        // Moving right from today stays on today, because later days are not opened.
        day.findViewById(R.id.llRight).performClick();
        idle();
        assertEquals(date, shown(day, R.id.tvDate));
        // The previous day has no records, so its fields show 0 and 0 bpm.
        day.findViewById(R.id.llLeft).performClick();
        idle();
        assertFalse(date.equals(shown(day, R.id.tvDate)));
        assertEquals(text(R.string.friend_step_count) + "0", shown(day, R.id.tvSportStep));
        assertEquals(text(R.string.friend_hr_max) + "0 bpm", shown(day, R.id.tvMax));
        day.findViewById(R.id.llRight).performClick();
        idle();
        assertEquals(date, shown(day, R.id.tvDate));
    }
}
