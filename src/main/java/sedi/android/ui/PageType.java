package sedi.android.ui;

/**
 * Pages of the main screen, switched by MainViewManager.
 */
public enum PageType {
    OrdersPage,
    ContactPage,
    SubscriptionPage,
    BoursePage,
    MessagesPage
}
