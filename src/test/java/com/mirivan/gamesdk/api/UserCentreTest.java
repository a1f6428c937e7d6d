/*
 * Drives the user centre as a player would. Login starts FloatWindowService, which runFloat runs
 * by hand; its button opens FhUserInfoActivity, and from there the rows lead to coins, mail,
 * identity, info, settings and notices. Each test logs in through openCentre, then clicks by id
 * name and waits for server-backed text, toasts or finishing screens. Lists are read by asking the
 * adapter for fresh row views, so expansion state checked through row has to be stored in the
 * adapter, not only in views already on screen. Server state is changed between lifecycle steps to
 * show that screens reload on resume.
 */
package com.mirivan.gamesdk.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.mirivan.gamesdk.api.info.FhAboutUsActivity;
import com.mirivan.gamesdk.api.info.FhAccountSafeActivity;
import com.mirivan.gamesdk.api.info.FhChangeNickNameActivity;
import com.mirivan.gamesdk.api.info.FhEmailActivity;
import com.mirivan.gamesdk.api.info.FhFeedbackActivity;
import com.mirivan.gamesdk.api.info.FhInfoCenterActivity;
import com.mirivan.gamesdk.api.info.FhMyFHBActivity;
import com.mirivan.gamesdk.api.info.FhNoticeActivity;
import com.mirivan.gamesdk.api.info.FhSettingActivity;
import com.mirivan.gamesdk.api.info.FhUserInfoActivity;
import com.mirivan.gamesdk.api.service.FloatWindowService;
import com.mirivan.gamesdk.api.util.MResource;
import com.mirivan.gamesdk.api.util.Utils;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import javax.imageio.ImageIO;

public class UserCentreTest extends SdkTestBase {

    /** Lets the screens' last requests answer before the server stops, so none lands in the next test. */
    @After
    public void drain() {
        settle();
    }

    @Test
    public void floatingButtonOpensCentreHidesWhileOpenAndLogoutRemovesIt() {
        server.addAccount("player01", "secret01");
        login("player01", "secret01");
        ServiceController<FloatWindowService> floating = runFloat();
        // While the service is running, its button is a window in the window manager, and clicking
        // it opens the centre.
        assertTrue(floatButton().performClick());
        ActivityController<FhUserInfoActivity> centre = startNext(FhUserInfoActivity.class);
        // Opening the centre asks for the service to stop; destroying its controller removes the
        // button window, which floatButton then no longer finds.
        stopFloat(floating);
        assertNull(floatButton());
        centre.pause().stop().destroy();
        // Closing the centre starts the service again, and runFloat consumes that new start
        // request.
        floating = runFloat();
        assertNotNull(floatButton());
        // Logout is another path that stops the service, which removes the button.
        MiriVanGameApi.doLoginOut();
        stopFloat(floating);
        assertNull(floatButton());
    }

    @Test
    public void userCentreShowsPlayerMailNoticeOpensRowsAndRefreshesOnReturn() {
        server.addAccount("player01", "secret01");
        server.creditCoins("player01", 30);
        server.addMessage("player01", "欢迎", "欢迎来到游戏");
        server.addMessage("player01", "活动", "活动开始");
        server.addNotice("维护公告", "今晚维护");
        ActivityController<FhUserInfoActivity> c = openCentre();
        FhUserInfoActivity centre = c.get();
        // Both values depend on separate requests, so the test waits for both: the newest notice
        // title and a mail count of 2 from the two messages added above.
        waitFor(() -> "维护公告".equals(text(centre, "fh_userinfo_notice_text"))
                && "2".equals(text(centre, "fh_userinfo_email_count_textview")));
        assertEquals("player01", text(centre, "fh_userinfo_name_text"));
        assertEquals(server.account("player01").get("pay_total"), text(centre, "fh_userinfo_money_text"));
        assertEquals("30个", text(centre, "fh_userinfo_fhmoney_count_textview"));

        Object[][] rows = {{"fh_userinfo_fhmoney_layout", FhMyFHBActivity.class},
                {"fh_userinfo_email_layout", FhEmailActivity.class},
                {"fh_userinfo_identitycard_layout", IdentityActivity.class},
                {"fh_userinfo_imageview", FhInfoCenterActivity.class},
                {"fh_userinfo_setting_layout", FhSettingActivity.class},
                {"fh_userinfo_notice_text", FhNoticeActivity.class}};
        // Each click must start exactly the listed screen, and getNextStartedActivity consumes the
        // intent so the next row is checked against its own start.
        for (Object[] row : rows) {
            click(centre, (String) row[0]);
            assertEquals(((Class<?>) row[1]).getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        }

        // 30 coins plus 20 gives 50, and the centre must fetch that again when it is restarted and
        // resumed, without being created again.
        server.creditCoins("player01", 20);
        c.pause().stop().restart().resume();
        waitFor(() -> "50个".equals(text(centre, "fh_userinfo_fhmoney_count_textview")));

        click(centre, "fh_userinfo_kfphone_text");
        // The call only starts after the confirm dialog's OK button is pressed.
        click(ShadowDialog.getLatestDialog(), "fh_dialog_ok");
        Intent call = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:" + string("fh_userinfo_kfphone_num"), call.getDataString());
    }

    @Test
    public void infoCentreShowsPlayerAndNicknameIsCheckedAndSaved() {
        server.addAccount("player01", "secret01");
        ActivityController<FhUserInfoActivity> centre = openCentre();
        click(centre.get(), "fh_userinfo_imageview");
        ActivityController<FhInfoCenterActivity> info = startNext(FhInfoCenterActivity.class);
        assertEquals("player01", text(info.get(), "fh_useringo_username_textview"));
        // The last login time comes from the server's before_ltime and is formatted the way the
        // screen formats it.
        String last = Utils.getDateToString((String) server.account("player01").get("before_ltime"));
        assertEquals(String.format(string("fh_userinfo_lasttime_str"), last), text(info.get(), "fh_userinfo_lasttime_text"));

        click(info.get(), "fh_useringo_nickname_layout");
        FhChangeNickNameActivity nick = startNext(FhChangeNickNameActivity.class).get();
        // Whitespace only is rejected with the empty-name toast, so the value is trimmed before it
        // is checked.
        type(nick, "fh_useringo_nickname_textview", "  ");
        click(nick, "fh_changepwd_btn");
        assertEquals(string("fh_change_nickname_null"), toast());
        // A one-character name is rejected by the length check.
        type(nick, "fh_useringo_nickname_textview", "小");
        click(nick, "fh_changepwd_btn");
        assertEquals(string("fh_change_nickname_limt"), toast());
        // A name of letters, an underscore and digits passes, is saved on the server and closes
        // the screen.
        type(nick, "fh_useringo_nickname_textview", "小明_01");
        click(nick, "fh_changepwd_btn");
        waitFor(nick::isFinishing);
        assertEquals(string("fh_change_nickname_success"), toast());
        assertEquals("小明_01", server.account("player01").get("nickname"));

        // Resuming each screen must show the new nickname, so both the info screen and the centre
        // reload it on resume.
        info.pause().resume();
        assertEquals("小明_01", text(info.get(), "fh_useringo_nickname_textview"));
        info.pause().stop().destroy();
        centre.pause().resume();
        assertEquals("小明_01", text(centre.get(), "fh_userinfo_name_text"));
    }

    @Test
    public void avatarIsPickedCroppedUploadedAndShown() throws Exception {
        server.addAccount("player01", "secret01");
        ActivityController<FhUserInfoActivity> centre = openCentre();
        click(centre.get(), "fh_userinfo_imageview");
        ActivityController<FhInfoCenterActivity> controller = startNext(FhInfoCenterActivity.class);
        FhInfoCenterActivity info = controller.get();
        File photo = new File(Utils.getFileDirectory(info), "temp_photo.jpg");

        click(info, "fh_useringo_head_layout");
        // The head row opens a popup, and its buttons are found in the popup's content view.
        click(shadowOf(app).getLatestPopupWindow().getContentView(), "fh_photo_btn");
        Intent gallery = shadowOf(info).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, gallery.getAction());
        File picked = jpeg(new File(Utils.getFileDirectory(info), "picked.jpg"), 300);
        // A gallery result with a file URI has to lead to a new request for a result on that same
        // URI.
        shadowOf(info).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        assertEquals(Uri.fromFile(picked), shadowOf(info).getNextStartedActivityForResult().intent.getData());

        click(info, "fh_useringo_head_layout");
        click(shadowOf(app).getLatestPopupWindow().getContentView(), "fh_camer_btn");
        Intent camera = shadowOf(info).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // The camera is told to write into temp_photo.jpg in the SDK's file directory, which is
        // why the test writes a 640-pixel JPEG there before it returns the result.
        assertEquals(Uri.fromFile(photo), camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT));
        jpeg(photo, 640);
        shadowOf(info).receiveResult(camera, Activity.RESULT_OK, null);
        Intent crop = shadowOf(info).getNextStartedActivityForResult().intent;
        assertEquals("com.android.camera.action.CROP", crop.getAction());
        assertEquals(Uri.fromFile(photo), crop.getData());
        // The crop result is a 192-pixel image written over the same file, and it is what gets
        // uploaded.
        jpeg(photo, 192);
        shadowOf(info).receiveResult(crop, Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(photo)).putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(photo)));

        waitFor(() -> string("fh_upload_head_success").equals(toast()));
        // The server stores the first upload as /img/1.jpg and keeps that address as the avatar.
        assertEquals(server.baseUrl() + "/img/1.jpg", server.account("player01").get("avatar"));
        assertEquals(192, width(((ImageView) view(info, "fh_useringo_head_imagview")).getDrawable()));
        controller.pause().stop().destroy();
        centre.pause().resume();
        ImageView head = view(centre.get(), "fh_userinfo_imageview");
        // width is -1 until the drawable is a bitmap, so this waits until the centre has loaded
        // the 192-pixel avatar on resume.
        waitFor(() -> width(head.getDrawable()) == 192);
    }

    @Test
    public void mailIsPagedAndOpeningUnreadMovesItToRead() {
        server.addAccount("player01", "secret01");
        for (int i = 1; i <= 7; i++) {
            server.addMessage("player01", "信件" + i, "内容" + i);
        }
        ActivityController<FhUserInfoActivity> centre = openCentre();
        click(centre.get(), "fh_userinfo_email_layout");
        FhEmailActivity mail = startNext(FhEmailActivity.class).get();
        ListView unread = list(mail, "fh_email_unread_list");
        // The first page holds 6 of the 7 messages, newest first, so 信件7 is at the top.
        waitFor(() -> titles(unread).size() == 6);
        assertEquals("信件7", titles(unread).get(0));
        // The list's footer loads the next page, which brings in the seventh message, the oldest.
        click(shadowOf(unread).getFooterViews().get(0), "fh_footview_layout");
        waitFor(() -> titles(unread).size() == 7);
        assertEquals("信件1", titles(unread).get(6));

        // row builds a fresh view from the adapter, so the content being visible there shows that
        // the expansion is stored in the adapter's data.
        click(row(unread, 0), "fh_email_item_layout");
        assertEquals(View.VISIBLE, view(row(unread, 0), "fh_email_content_layout").getVisibility());
        // Opening an unread message marks it as read on the server, so unread drops from 7 to 6;
        // the server stores it as a Long.
        waitFor(() -> server.account("player01").get("unread").equals(6L));
        view(mail, "fh_email_read_btn").performClick();
        ListView read = list(mail, "fh_email_read_list");
        waitFor(() -> titles(read).equals(Collections.singletonList("信件7")));
    }

    @Test
    public void noticesListFirstExpandedFromCentreAndRowsExpand() {
        server.addAccount("player01", "secret01");
        server.addNotice("公告一", "内容一");
        server.addNotice("公告二", "内容二");
        ActivityController<FhUserInfoActivity> centre = openCentre();
        // The centre shows the newest notice, and opening the list from it expands only the first
        // row.
        waitFor(() -> "公告二".equals(text(centre.get(), "fh_userinfo_notice_text")));
        click(centre.get(), "fh_userinfo_notice_text");
        ListView fromCentre = list(startNext(FhNoticeActivity.class).get(), "fh_notice_list");
        waitFor(() -> titles(fromCentre).equals(Arrays.asList("公告二", "公告一")));
        assertEquals(Arrays.asList(true, false), expanded(fromCentre));

        click(centre.get(), "fh_userinfo_setting_layout");
        FhSettingActivity settings = startNext(FhSettingActivity.class).get();
        click(settings, "fh_useringo_setting_notice_layout");
        ListView list = list(startNext(FhNoticeActivity.class).get(), "fh_notice_list");
        waitFor(() -> titles(list).size() == 2);
        // Opened from settings, the same list starts with every row collapsed, and clicking row 1
        // expands only that row.
        assertEquals(Arrays.asList(false, false), expanded(list));
        click(row(list, 1), "fh_email_item_layout");
        assertEquals(Arrays.asList(false, true), expanded(list));
    }

    @Test
    public void settingsOpensItsScreensAndLogoutClosesTheSdk() {
        server.addAccount("player01", "secret01");
        boolean[] loggedOut = {false};
        MiriVanGameApi.getInstance().setSdkLoginOutListener(() -> loggedOut[0] = true);
        ActivityController<FhUserInfoActivity> centre = openCentre();
        click(centre.get(), "fh_userinfo_setting_layout");
        FhSettingActivity settings = startNext(FhSettingActivity.class).get();
        Object[][] rows = {{"fh_useringo_setting_accountsafe_layout", FhAccountSafeActivity.class},
                {"fh_useringo_setting_feedback_layout", FhFeedbackActivity.class},
                {"fh_useringo_setting_notice_layout", FhNoticeActivity.class},
                {"fh_useringo_setting_aboutus_layout", FhAboutUsActivity.class}};
        for (Object[] row : rows) {
            click(settings, (String) row[0]);
            assertEquals(((Class<?>) row[1]).getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        }

        click(settings, "fh_loginout_btn");
        // The logout button first shows a confirm dialog, and OK calls the game's listener, clears
        // the login state and the user info, and finishes settings.
        click(ShadowDialog.getLatestDialog(), "fh_dialog_ok");
        assertTrue(loggedOut[0]);
        assertFalse(MiriVanGameApi.getInstance().IsLogin());
        assertNull(MiriVanGameApi.getUserInfo());
        assertTrue(settings.isFinishing());
        // The centre finishes on a later main-looper message, not during the click itself.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(centre.get().isFinishing());
    }

    @Test
    public void feedbackPostsOptionAndTextSignedAndIsAcknowledged() {
        server.addAccount("player01", "secret01");
        ActivityController<FhUserInfoActivity> centre = openCentre();
        click(centre.get(), "fh_userinfo_setting_layout");
        click(startNext(FhSettingActivity.class).get(), "fh_useringo_setting_feedback_layout");
        FhFeedbackActivity feedback = startNext(FhFeedbackActivity.class).get();
        // An empty submit only shows a toast and sends nothing, which is why the server holds a
        // single entry at the end.
        click(feedback, "fh_feedback_btn");
        assertEquals("一个字不写就想提交啊，不行哦", toast());

        view(feedback, "fh_feedback_pay_radio").performClick();
        type(feedback, "fh_feedback_content_textView", "充值没到账");
        click(feedback, "fh_feedback_btn");
        waitFor(feedback::isFinishing);
        assertEquals("提交成功", toast());
        // The server keeps the posted body as a JSON array: the chosen option and the text joined
        // with #, followed by two empty strings.
        assertEquals(Collections.singletonList("[\"充值问题#充值没到账\",\"\",\"\"]"), server.feedback());
    }

    private ActivityController<FhUserInfoActivity> openCentre() {
        // Login starts the floating service, which runFloat has to consume before the button can
        // be clicked.
        login("player01", "secret01");
        runFloat();
        assertTrue(floatButton().performClick());
        return startNext(FhUserInfoActivity.class);
    }

    /** Robolectric does not run started services: this runs the one the SDK started. */
    private ServiceController<FloatWindowService> runFloat() {
        Intent intent = shadowOf(app).getNextStartedService();
        assertEquals(FloatWindowService.class.getName(), intent.getComponent().getClassName());
        // Only create is run, which is enough for the service to add its button window.
        return Robolectric.buildService(FloatWindowService.class, intent).create();
    }

    private void stopFloat(ServiceController<FloatWindowService> floating) {
        // This only passes if the SDK asked the system to stop the service; destroying the
        // controller is what removes the window.
        assertEquals(FloatWindowService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        floating.destroy();
    }

    private View floatButton() {
        ShadowWindowManagerImpl windows = Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE));
        for (View v : windows.getViews()) {
            // The button is the only window whose context is the service, and null means no button
            // is shown.
            if (v.getContext() instanceof FloatWindowService) {
                return v;
            }
        }
        return null;
    }

    private static View view(View parent, String idName) {
        return parent.findViewById(MResource.getIdByName(parent.getContext(), "id", idName));
    }

    private static void click(View parent, String idName) {
        assertTrue(idName, view(parent, idName).performClick());
    }

    private static void click(Dialog dialog, String idName) {
        // A dialog's views are found through its window's decor view.
        click(dialog.getWindow().getDecorView(), idName);
    }

    private static String text(Activity activity, String idName) {
        return ((TextView) view(activity, idName)).getText().toString();
    }

    private static ListView list(Activity activity, String idName) {
        // Each list screen nests its ListView under the given id with the inner id fh_list_view.
        return (ListView) view(view(activity, idName), "fh_list_view");
    }

    private static View row(ListView list, int position) {
        return list.getAdapter().getView(position, null, list);
    }

    private static List<String> titles(ListView list) {
        List<String> titles = new ArrayList<>();
        // A list whose adapter is not set yet counts as empty, so waitFor can keep polling until
        // data arrives.
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            TextView name = (TextView) view(row(list, i), "fh_email_name");
            // Rows without a title view, such as a loading row, are skipped and not counted.
            if (name != null) {
                titles.add(name.getText().toString());
            }
        }
        return titles;
    }

    private static List<Boolean> expanded(ListView list) {
        List<Boolean> open = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            open.add(view(row(list, i), "fh_email_content_layout").getVisibility() == View.VISIBLE);
        }
        return open;
    }

    private static File jpeg(File file, int size) throws Exception {
        file.getParentFile().mkdirs();
        // The image is a blank square of the given size, so tests can tell files apart by their
        // width alone.
        ImageIO.write(new BufferedImage(size, size, BufferedImage.TYPE_INT_RGB), "jpg", file);
        return file;
    }

    private static int width(Drawable drawable) {
        return drawable instanceof BitmapDrawable ? ((BitmapDrawable) drawable).getBitmap().getWidth() : -1;
    }
}
