/*
 * Checks AppCacheStore's storage: objects cached as JSON or parcelables, a per-user cache that
 * follows the current uuid, one-shot flags and defaults, plain MMKV values, and counters kept per
 * calendar day. Several asserts read MMKV or PreferenceHelper directly, so they pin down the
 * stored layout and not only round trips. Assertions such as the first consume returning true
 * assume every test starts with empty storage.
 */
package com.mitatro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Point;
import android.graphics.Rect;
import android.os.SystemClock;
import com.mitatro.move.bean.response.ConfigResponse;
import com.mitatro.move.bean.response.UserInfo;
import com.tencent.mmkv.MMKV;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import org.junit.Test;

public class AppCacheStoreTest extends BackendTest {
   /**
    * Milliseconds in a day, used to move a time to another calendar day.
    */
   static final long DAY = 86400000L;

   static UserInfo user(String uuid) {
      UserInfo user = new UserInfo();
      user.userUuid = uuid;
      return user;
   }

   /**
    * The debris test relies on this formatting matching the date suffix of AppCacheStore's daily
    * keys.
    */
   static String day(long millis) {
      return new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(new Date(millis));
   }

   @Test
   public void objectsRoundTripAsJsonOrAsParcelables() {
      // putToCache returns true even for null.
      assertTrue(AppCacheStore.putToCache(user("u1")));
      assertTrue(AppCacheStore.putToCache(new Point(3, 4)));
      assertTrue(AppCacheStore.putToCache(null));
      // UserInfo comes back through JSON, and Point, a Parcelable, through its parcel form.
      assertEquals("u1", AppCacheStore.getFromCache(UserInfo.class).getUserUuid());
      assertEquals(new Point(3, 4), AppCacheStore.getFromCache(Point.class));
      // The shared store is the MMKV instance CACHE, keyed by the class's full name and holding
      // Gson's JSON.
      assertEquals("{\"userUuid\":\"u1\"}", MMKV.mmkvWithID("CACHE").decodeString(UserInfo.class.getName()));

      // There is one entry per class, so a second put replaces the first.
      AppCacheStore.putToCache(user("u2"));
      AppCacheStore.putToCache(new Point(5, 6));
      assertEquals("u2", AppCacheStore.getFromCache(UserInfo.class).getUserUuid());
      assertEquals(new Point(5, 6), AppCacheStore.getFromCache(Point.class));
      // A class never stored gives null, for the JSON kind and the Parcelable kind alike.
      assertNull(AppCacheStore.getFromCache(ConfigResponse.class));
      assertNull(AppCacheStore.getFromCache(Rect.class));
   }

   @Test
   public void theUserCacheIsTheCurrentUsersOwn() {
      // Caching a UserInfo makes it the current user, and the user cache id becomes CACHE plus the
      // uuid.
      AppCacheStore.putToCache(user("alice"));
      assertEquals("CACHEalice", AppCacheStore.getCacheId());
      AppCacheStore.putToUserCache(new Point(1, 2));
      // setConfigResponse writes into the user cache, where an empty ConfigResponse is stored as
      // {}.
      AppCacheStore.setConfigResponse(new ConfigResponse());
      assertEquals(new Point(1, 2), AppCacheStore.getFromUserCache(Point.class));
      assertEquals("{}", MMKV.mmkvWithID("CACHEalice").decodeString(ConfigResponse.class.getName()));

      // Switching the user switches the store, so bob sees neither of alice's entries.
      AppCacheStore.setUserInfo(user("bob"));
      assertEquals("CACHEbob", AppCacheStore.getCacheId());
      assertNull(AppCacheStore.getFromUserCache(Point.class));
      assertNull(AppCacheStore.getFromUserCache(ConfigResponse.class));
      // After setting null, getUserInfo still returns an object, but its uuid is null.
      AppCacheStore.setUserInfo(null);
      assertNull(AppCacheStore.getUserInfo().getUserUuid());
   }

   @Test
   public void preferenceValuesFlagsAndDefaults() throws InterruptedException {
      // The sleep makes a second recording differ by at least 5 ms, so the equality shows that the
      // first time was kept.
      AppCacheStore.recordInstallTimeIfAbsent();
      long installed = AppCacheStore.getInstallTime();
      Thread.sleep(5);
      AppCacheStore.recordInstallTimeIfAbsent();
      assertEquals(installed, AppCacheStore.getInstallTime());
      assertTrue(installed > 0);

      // Each consume method returns true on its first call and false after that.
      assertTrue(AppCacheStore.consumePermissionResultFirst());
      assertFalse(AppCacheStore.consumePermissionResultFirst());
      assertTrue(AppCacheStore.consumeSplashAdShowFirst());
      assertFalse(AppCacheStore.consumeSplashAdShowFirst());
      assertTrue(AppCacheStore.consumeFirstKey("a"));
      assertFalse(AppCacheStore.consumeFirstKey("a"));
      assertTrue(AppCacheStore.consumeFirstKey(""));
      // This flag runs the other way: false on the first call and true on the second.
      assertFalse(AppCacheStore.consumeFirstSwitchFlag());
      assertTrue(AppCacheStore.consumeFirstSwitchFlag());

      // Cookies and the previous date read null until set, then return what was stored.
      assertNull(AppCacheStore.getCookies());
      AppCacheStore.setCookies(Collections.singleton("k=v"));
      assertEquals(Collections.singleton("k=v"), AppCacheStore.getCookies());
      assertNull(AppCacheStore.getPreviousDate());
      AppCacheStore.setPreviousDate("2026-12-01");
      assertEquals("2026-12-01", AppCacheStore.getPreviousDate());
      assertFalse(AppCacheStore.isAddStep());
      AppCacheStore.setAddStep(true);
      assertTrue(AppCacheStore.isAddStep());

      // Defaults when nothing was stored are -1, -1L and a single space. The open time defaults to
      // today's date, so this assert depends on the day the test runs.
      assertEquals(-1, AppCacheStore.getPreShowTreasureIndex2());
      assertEquals(-1L, AppCacheStore.getPermissionGrantedTime());
      assertEquals(" ", AppCacheStore.getClickPlayEntranceTime());
      assertEquals(day(System.currentTimeMillis()), AppCacheStore.getOpenMakeMoneyPageTime());
      // isLeave and isNewOpenTab default to true, and clearNewOpenTab turns the latter off;
      // isPermissionReward defaults to false.
      assertTrue(AppCacheStore.isLeave());
      assertTrue(AppCacheStore.isNewOpenTab());
      AppCacheStore.clearNewOpenTab();
      assertFalse(AppCacheStore.isNewOpenTab());
      assertFalse(AppCacheStore.isPermissionReward());
   }

   @Test
   public void mmkvValuesKeepWhatWasSet() {
      // The withdrawal amount is a string that defaults to 0 and keeps the text set, decimals
      // included.
      assertEquals("0", AppCacheStore.getWithdrawalAmount());
      AppCacheStore.setWithdrawalAmount("12.5");
      assertEquals("12.5", AppCacheStore.getWithdrawalAmount());
      assertNull(AppCacheStore.getTurntableList());
      AppCacheStore.setTurntableList("[1,2]");
      AppCacheStore.setTurntableTime("10:00");
      assertEquals("[1,2]", AppCacheStore.getTurntableList());
      assertEquals("10:00", AppCacheStore.getTurntableTime());
      // The clicked flag is kept per index, so setting index 3 leaves index 4 false.
      AppCacheStore.setTurntableRedBagClicked(true, 3);
      assertTrue(AppCacheStore.isTurntableRedBagClicked(3));
      assertFalse(AppCacheStore.isTurntableRedBagClicked(4));
      // Luck red bags are kept per index, and an index never set gives null.
      AppCacheStore.setLuckRedBag("a", 1);
      AppCacheStore.setLuckRedBag("b", 2);
      assertEquals("a", AppCacheStore.getLuckRedBag(1));
      assertEquals("b", AppCacheStore.getLuckRedBag(2));
      assertNull(AppCacheStore.getLuckRedBag(3));
      // The progress counters are independent of each other and default to 0.
      AppCacheStore.setOneDayProgress(3);
      AppCacheStore.setTwoDayTotalRedEnvelopes(7);
      assertEquals(3, AppCacheStore.getOneDayProgress());
      assertEquals(7, AppCacheStore.getTwoDayTotalRedEnvelopes());
      assertEquals(0, AppCacheStore.getThreeDayProgress());

      assertNull(AppCacheStore.getQuestionIdsList());
      // The first assert checks that the elements come back as Long, not as another number type.
      AppCacheStore.setQuestionIdsList(Arrays.asList(5L, 6L));
      List<Long> ids = AppCacheStore.getQuestionIdsList();
      assertEquals(Long.valueOf(5L), ids.get(0));
      assertEquals(Arrays.asList(5L, 6L), ids);
      // The answer page defaults to 1 and the answer index to 0.
      assertEquals(1, AppCacheStore.getAnswerQuestionPage());
      assertEquals(0, AppCacheStore.getAnswerQuestionIndex());
      AppCacheStore.setAnswerQuestionPage(4);
      assertEquals(4, AppCacheStore.getAnswerQuestionPage());

      // Init and enabled are separate flags, both false until set.
      assertFalse(AppCacheStore.isKepAeInit());
      AppCacheStore.setKepAeInit();
      assertTrue(AppCacheStore.isKepAeInit());
      assertFalse(AppCacheStore.isKepAeEnabled());
      AppCacheStore.setKepAeEnabled();
      assertTrue(AppCacheStore.isKepAeEnabled());
   }

   @Test
   public void dailyCountersCountTodayAndStartAgainOnAnotherDay() {
      // Yesterday's entries are seeded straight into the debris store under yesterday's date
      // suffix.
      String yesterday = day(System.currentTimeMillis() - DAY);
      MMKV.mmkvWithID("debris").encode("AllTurntableTimesForDebris_" + yesterday, 9);
      MMKV.mmkvWithID("debris").encode("setHasObtainDebrisFree_" + yesterday, true);
      // Today's getters ignore them: the stored 9 reads as 0, and the stored true reads as false.
      assertEquals(0, AppCacheStore.getAllTurntableTimesForDebris());
      assertFalse(AppCacheStore.isDebrisFreeObtained());
      // Two increments make today's count 2, and each counter keeps its own key.
      AppCacheStore.incrementAllTurntableTimesForDebris();
      AppCacheStore.incrementAllTurntableTimesForDebris();
      AppCacheStore.incrementEachTurntableTimes();
      AppCacheStore.incrementAllIdiomTimesForDebris();
      AppCacheStore.markDebrisFreeObtained();
      assertEquals(2, AppCacheStore.getAllTurntableTimesForDebris());
      assertEquals(1, AppCacheStore.getEachTurntableTimesForDebris());
      assertEquals(1, AppCacheStore.getAllIdiomTimesForDebris());
      assertTrue(AppCacheStore.isDebrisFreeObtained());
      // Counting today leaves yesterday's entry at 9.
      assertEquals(9, MMKV.mmkvWithID("debris").decodeInt("AllTurntableTimesForDebris_" + yesterday, 0));

      // Empty and null entries add nothing, and each kept entry is prefixed with a comma, so a
      // then b gives ,a,b.
      AppCacheStore.appendTodayRecommendedPlay("a");
      AppCacheStore.appendTodayRecommendedPlay("");
      AppCacheStore.appendTodayRecommendedPlay(null);
      AppCacheStore.appendTodayRecommendedPlay("b");
      assertEquals(",a,b", AppCacheStore.getTodayRecommendedPlay());
   }

   @Test
   public void thePlayCardCountStartsAgainWhenTheLastPlayWasNotToday() {
      // DateUtils reads Robolectric's clock, which starts in 1970: set it to the wall clock
      SystemClock.setCurrentTimeMillis(System.currentTimeMillis());
      // With no play yet the count is 0, and two increments then give 2.
      assertEquals(0, AppCacheStore.getPlayCardCount());
      AppCacheStore.incrementPlayCardCount();
      AppCacheStore.incrementPlayCardCount();
      assertEquals(2, AppCacheStore.getPlayCardCount());

      // Backdating the last play by two days makes the next read return 0.
      PreferenceHelper.getInstance().putLong("sp_last_play_card", System.currentTimeMillis() - 2 * DAY);
      assertEquals(0, AppCacheStore.getPlayCardCount());
      // That read also moves the last play time to today, so one increment then gives 1.
      assertEquals(day(System.currentTimeMillis()), day(AppCacheStore.getLastPlayCardTime()));
      AppCacheStore.incrementPlayCardCount();
      assertEquals(1, AppCacheStore.getPlayCardCount());
   }
}
