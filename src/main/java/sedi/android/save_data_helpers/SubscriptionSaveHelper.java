/*
 * Saves the subscriptions held by SubscriptionManager to one file and adds them back on load. Save
 * runs on the caller's thread and puts a copy of the manager's list into the array field of a new
 * instance, which SaveObjectHelper.Save then writes in the background. Load passes each stored
 * subscription to AddSubscription.
 */
package sedi.android.save_data_helpers;

import java.util.Vector;

import sedi.android.subscription.MobileDriverSubscriptionForOrder;
import sedi.android.subscription.SubscriptionManager;
import sedi.android.ui.ToastHelper;
import sedi.android.utils.linq.QueryList;

public class SubscriptionSaveHelper {
  public final static String FileName = "Subscriptions.bf";

  public MobileDriverSubscriptionForOrder[] Subscriptions;

  public static synchronized void Save() {
    try {
      // The file is deleted first. With no subscriptions an empty list is written, and Load
      // restores none.
      SaveObjectHelper.Delete(FileName);
      QueryList<MobileDriverSubscriptionForOrder> subscriptionOnOrder = SubscriptionManager.GetInstance().GetAllSubscription();

      // The list is copied into an array and then through a Vector into a second array holding the
      // same subscriptions.
      MobileDriverSubscriptionForOrder[] subscription = subscriptionOnOrder
              .toArray(new MobileDriverSubscriptionForOrder[subscriptionOnOrder.size()]);

      Vector<MobileDriverSubscriptionForOrder> subscriptionNew = new Vector<MobileDriverSubscriptionForOrder>();
      for (MobileDriverSubscriptionForOrder o : subscription) {
        subscriptionNew.add(o);
      }

      SubscriptionSaveHelper data = new SubscriptionSaveHelper();

      data.Subscriptions = subscriptionNew
              .toArray(new MobileDriverSubscriptionForOrder[subscriptionNew.size()]);

      SaveObjectHelper.Save(data, FileName);
    } catch (Exception ex) {
      ToastHelper.showError(95, ex);
    }
  }

  public static void Load() {
    try {
      Object data = SaveObjectHelper.Load(FileName, SubscriptionSaveHelper.class);

      if (data != null) {

        SubscriptionSaveHelper subscription = (SubscriptionSaveHelper) data;
        if (subscription.Subscriptions != null) {
          // Subscriptions are added to whatever the manager already holds, and nothing is cleared
          // first.
          for (MobileDriverSubscriptionForOrder o : subscription.Subscriptions) {
            SubscriptionManager.GetInstance().AddSubscription(o);
          }
        }
      }
    } catch (Exception ex) {
      ToastHelper.showError(94, ex);
    }
  }
}
