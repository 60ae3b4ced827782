/*
 * Keeps one screen-bright wake lock in a static field. A second acquire is ignored while a lock is
 * held. acquireCpuWakeLock turns the screen on through ACQUIRE_CAUSES_WAKEUP and then sleeps 100
 * ms. releaseCpuLock releases the lock and clears the field, so the next acquire creates a new
 * lock.
 */
package kr.co.brararen.bizman;

import android.app.KeyguardManager;
import android.content.Context;
import android.os.PowerManager;
import android.util.Log;

/**
 * 화면을 깨우는 wake lock 관리
 *  android.permission.WAKE_LOCK permission 이 필요함 
 */
public class PushWakeLock {

  private static PowerManager.WakeLock sCpuWakeLock;
  private static KeyguardManager.KeyguardLock mKeyguardLock;
  private static boolean isScreenLock;

  static void acquireCpuWakeLock(Context context) {
      Log.e("PushWakeLock", "Acquiring cpu wake lock");
      // Returns early while a lock is held, so repeated acquires need only one release.
      if (sCpuWakeLock != null) {
          return;
      }

      PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
      
      sCpuWakeLock = pm.newWakeLock(
              PowerManager.SCREEN_BRIGHT_WAKE_LOCK |
                      PowerManager.ACQUIRE_CAUSES_WAKEUP |
                      PowerManager.ON_AFTER_RELEASE, "WSS");

      sCpuWakeLock.acquire();

      try {
          Thread.sleep(100);
      } catch (Exception e) {}

  }

  static void releaseCpuLock() {
      Log.e("PushWakeLock", "Releasing cpu wake lock");
      if (sCpuWakeLock != null) {
          sCpuWakeLock.release();
          // Clearing the field lets a later acquire build a new lock; ON_AFTER_RELEASE keeps the
          // screen on briefly after release.
          sCpuWakeLock = null;
      }
  }


}
