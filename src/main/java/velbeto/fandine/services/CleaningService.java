/*
 * Deletes rows of the "serviceRequest" table whose time is more than one day old, each time an
 * intent reaches this IntentService on its worker thread.
 */
package velbeto.fandine.services;

import velbeto.fandine.datastore.DatastoreHelper;

import android.app.IntentService;
import android.content.Intent;

public class CleaningService extends IntentService {

  public CleaningService() {
    super("CleaningService");
  }

  /**
   * Creates an IntentService.
   *
   * @param name Used to name the worker thread.
   */
  public CleaningService(String name) {
    super(name);
  }

  @Override
  protected void onHandleIntent(Intent intent) {
    long now = System.currentTimeMillis();
    // 24*60*60*1000 = 86,400,000 ms, which fits in an int before widening to long.
    long oneDayMillis = 24 * 60 * 60 * 1000;
    long oneDayAgo = now - oneDayMillis;
    DatastoreHelper.getInstance().delete("serviceRequest", "time<" + oneDayAgo, null);
  }
}
