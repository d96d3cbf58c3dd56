/*
 * Runs the driver app's main screen through one shared instance. It swaps the activity's content
 * layout, records which PageType is current, and points the shared list view at the adapter for
 * that page: own orders, bourse orders, contacts, one contact's messages, or subscriptions.
 * ShowPage, SetCurrentLayout, the swipe helpers and refreshView all end in showCurrentPage. That
 * method finds and wires the bottom buttons the first time it sees them, highlights the active
 * tab, and refreshes the badges, the balance and the status button. Initialize must run first,
 * because almost every method reads the activity it stores; taximeter cost updates come in through
 * the TaximeterChangesListener callback and are written to the header on the UI thread.
 */
package sedi.android.ui;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v7.app.AlertDialog;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import ru.sedi.driver.blackcab.R;

import sedi.android.AppContext;
import sedi.android.async.AsyncAction;
import sedi.android.bourse.BourseOrderSortType;
import sedi.android.bourse.SortOrderManager;
import sedi.android.consts.ClientStatus;
import sedi.android.consts.DriverStatus;
import sedi.android.media.SpeechRecognitionHelper;
import sedi.android.messaging.Contact;
import sedi.android.messaging.ContactManager;
import sedi.android.messaging.MessageReceiver;
import sedi.android.messaging.UserRoleType;
import sedi.android.net.transfer_object.MobileOrderInfo;
import sedi.android.objects.Driver;
import sedi.android.orders.OrderManager;
import sedi.android.orders.OrdersOfferManager;
import sedi.android.subscription.SubscriptionManager;
import sedi.android.taximeter.TaximeterChangesListener;
import sedi.android.taximeter.v2.TaximeterService2;
import sedi.android.ui.adapters.ActiveOrdersAdapter;
import sedi.android.ui.adapters.BourseOrdersAdapter;
import sedi.android.ui.adapters.ContactsAdapter;
import sedi.android.utils.BourseManager;
import sedi.android.utils.LogUtil;
import sedi.android.utils.MenuCommandItem;
import sedi.configuration.MobileDriverFilter;
import sedi.driverclient.CreateMessageForm;
import sedi.driverclient.NewPossibilitiesMessage;
import sedi.driverclient.SeDiDriverClient;
import sedi.driverclient.TaximeterForm;
import sedi.driverclient.activities.driver_badge_activity.DriverBadgeActivity;
import sedi.driverclient.activities.driver_filter_activity.DriverFilterActivity;
import sedi.driverclient.activities.order_history_activity.OrderHistoryActivity;
import sedi.driverclient.activities.osm_map_screen_activity.AllOfferPointActivity;
import sedi.driverclient.activities.osm_map_screen_activity.MyOrderRouteActivity;
import sedi.driverclient.activities.osm_map_screen_activity.OfferRouteActivity;
import sedi.driverclient.activities.plate_screen_activity.PlateScreenMainActivity;
import sedi.driverclient.activities.subscription_activity.SubscriptionListActivity;
import sedi.driverclient.activities.subscription_activity.SubscriptionPrelimActivity;
import sedi.driverclient.activities.subscription_activity.SubscriptionRushActivity;

public class MainViewManager implements TaximeterChangesListener {
    /**
     * Static, so the value given to the instance method setDriverFilter is the same one the static
     * getter returns. The bourse menu reads it each time it is opened, so a filter set later still
     * takes effect. Null, or a filter with MakeDriverEditFilter false, leaves out the Filters
     * item.
     */
    private static MobileDriverFilter mDriverFilter;
    /**
     * Created eagerly when the class loads. The private constructor leaves every field null, so
     * nothing that touches views works until Initialize has supplied the activity.
     */
    private static MainViewManager mInstance = new MainViewManager();
    /**
     * This field and the other button and view fields below are looked up only while they are
     * null; once found they keep their listeners and are never cleared in this class.
     */
    private RelativeLayout bourseButton;
    private RelativeLayout orderButton;
    private RelativeLayout messageButton;
    private RelativeLayout subscriptionButton;
    private Button btnMenu;
    private LinearLayout llTaximeter;
    private TextView mBalanceInfo;
    private Button statusButton;
    /**
     * Null until the first ShowPage or ShowMessagePage. showCurrentPage switches on it to choose
     * the adapter for the shared list, and the swipe helpers switch on it to pick the neighbouring
     * page.
     */
    private PageType mCurrentPage;
    /**
     * Set by SetCurrentLayout right after setContentView. Zero means no layout has been recorded
     * yet, and showCurrentPage replaces zero with the splash layout. The is*Page checks all
     * require this to equal activity_main.
     */
    private int mCurrentLayoutId;
    private SeDiDriverClient mMainView;
    private TaximeterForm taximeterForm;
    /**
     * The view whose tree observer currently holds mKeyboardListener. It is kept so that
     * listViewMessageFooter can remove the old listener before adding a new one; otherwise each
     * opened conversation would add one more listener to the same tree.
     */
    private View mKeyboardRootView;
    private ViewTreeObserver.OnGlobalLayoutListener mKeyboardListener;

    public static MainViewManager GetInstance() {
        return mInstance;
    }

    private MainViewManager() {
    }

    /**
     * Order matters: the taximeter form is created before SetCurrentLayout, because
     * SetCurrentLayout calls OnTaximeterCostChanged when given the main layout, and that call
     * forwards to the form. Only then does ShowPage select the orders page, and the service
     * listener is added last. The two findViewById calls run before setContentView in this method,
     * so they find views only if the activity already shows a layout that contains them; if they
     * return null, showCurrentPage and setTaximeterCostText look the views up again later.
     */
    public void Initialize(SeDiDriverClient mainViews, int layoutId) {
        mMainView = mainViews;
        llTaximeter = (LinearLayout) mMainView.findViewById(R.id.llTaximeter);
        mBalanceInfo = (TextView) mMainView.findViewById(R.id.tvBalance);
        taximeterForm = new TaximeterForm();
        SetCurrentLayout(layoutId);
        ShowPage(PageType.OrdersPage);
        TaximeterService2.AddListener(this);
    }

    /**
     * Chooses which cost to show. When the taximeter service is not running and a current order
     * exists, the order's own cost is shown. In every other case the service's cost is shown, cast
     * to int, which drops the fraction: a service cost of 152.9 is shown as 152. The ternary binds
     * after the &&, so both parts of the condition must hold to pick the order cost.
     */
    public void OnTaximeterCostChanged() {
        MobileOrderInfo order = OrderManager.getInstance().getCurrentOrder();
        final int orderCost = !TaximeterService2.IsWorked() && order != null ? order.GetCost() : (int) TaximeterService2.GetCost();
        // Always passes a string made by Integer.toString, which setTaximeterCostText can parse
        // back without error.
        setTaximeterCostText(Integer.toString(orderCost));
        if (taximeterForm != null)
            taximeterForm.OnTaximeterCostChanged();
    }

    /**
     * Each page check needs the main layout as well as the matching page. While the splash or any
     * other layout is set, all five return false, even if mCurrentPage still holds a page.
     */
    public boolean isOrdersPage() {
        return getCurrentLayout() == R.layout.activity_main && mCurrentPage == PageType.OrdersPage;
    }

    public boolean isBoursePage() {
        return getCurrentLayout() == R.layout.activity_main && mCurrentPage == PageType.BoursePage;
    }

    public boolean isContactPage() {
        return getCurrentLayout() == R.layout.activity_main && mCurrentPage == PageType.ContactPage;
    }

    public boolean isMessagePage() {
        return getCurrentLayout() == R.layout.activity_main && mCurrentPage == PageType.MessagesPage;
    }

    public boolean isSubscription() {
        return getCurrentLayout() == R.layout.activity_main && mCurrentPage == PageType.SubscriptionPage;
    }

    public int getCurrentLayout() {
        return mCurrentLayoutId;
    }

    /**
     * Uses the static SeDiDriverClient.Instance, not mMainView. runOnUiThread runs the Runnable at
     * once when called on the UI thread and posts it otherwise, so a refresh from the UI thread
     * finishes before this method returns. Any exception thrown while scheduling, for example when
     * Instance is null, is swallowed and the refresh is skipped.
     */
    public void refreshView() {
        try {
            SeDiDriverClient.Instance.runOnUiThread(new Runnable() {
                public void run() {
                    showCurrentPage();
                }
            });
        } catch (Exception ignored) {
        }
    }

    @SuppressWarnings("deprecation")
    private void showCurrentPage() {
        try {
            // A layout id of zero is mapped to the splash layout. The main-layout block below is
            // then skipped, but the balance, status and page steps still run.
            if (mCurrentLayoutId == 0) {
                mCurrentLayoutId = R.layout.activity_splash;
            }

            if (getCurrentLayout() == R.layout.activity_main) {
                // Tapping the bourse tab while it is already showing opens an action menu. Tapping
                // it from any other page switches to the bourse page instead.
                if (bourseButton == null) {
                    bourseButton = (RelativeLayout) mMainView.findViewById(R.id.rlBourseButton);
                    if (bourseButton != null) {
                        bourseButton.setOnClickListener(new View.OnClickListener() {
                            public void onClick(View v) {
                                if (isBoursePage()) {
                                    // The menu is rebuilt on every tap, so the optional items
                                    // reflect the filter setting and the bourse order counts at
                                    // that moment.
                                    List<MenuCommandItem> menuList = new ArrayList<>();
                                    menuList.add(new MenuCommandItem(AppContext.getInstance().getString(R.string.StartMap), new Runnable() {
                                        public void run() {
                                            Intent boursMap = new Intent(SeDiDriverClient.Instance, AllOfferPointActivity.class);
                                            // FLAG_ACTIVITY_CLEAR_TOP brings an existing map
                                            // activity forward and closes anything above it,
                                            // instead of stacking a second copy.
                                            boursMap.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                            SeDiDriverClient.Instance
                                                    .startActivity(boursMap);
                                        }
                                    }));
                                    menuList.add(new MenuCommandItem(AppContext.getInstance().getString(R.string.Sort), new Runnable() {
                                        public void run() {
                                            ShowSortDialog();
                                        }
                                    }));
                                    menuList.add(new MenuCommandItem(AppContext.getInstance().getString(R.string.YourSubscription), new Runnable() {
                                        public void run() {
                                            Intent newActivity = new Intent(
                                                    SeDiDriverClient.Instance,
                                                    SubscriptionListActivity.class);
                                            SeDiDriverClient.Instance
                                                    .startActivity(newActivity);
                                        }
                                    }));
                                    // Filters is offered only when a driver filter has been set
                                    // and it allows the driver to edit it.
                                    if (mDriverFilter != null && mDriverFilter.MakeDriverEditFilter) {
                                        menuList.add(new MenuCommandItem(AppContext.getInstance().getString(R.string.Filters), new Runnable() {
                                            public void run() {
                                                mMainView.startNewActivity(DriverFilterActivity.class);
                                            }
                                        }));
                                    }
                                    // HideList appears only when GetAllOrders(true) is non-empty.
                                    // It asks for confirmation with Yes and No buttons; only Yes
                                    // calls setVisibilityAllOrder(false), and No just runs the
                                    // default handler.
                                    if (BourseManager.getInstance().GetAllOrders(true).length > 0) {
                                        menuList.add(new MenuCommandItem(AppContext.getInstance().getString(R.string.HideList), new Runnable() {
                                            public void run() {
                                                MessageBox.show(mMainView.getString(R.string.msg_ClearBourseList), null, new UserChoiseListener() {
                                                    @Override
                                                    public void OnOkClick() {
                                                        super.OnOkClick();
                                                        BourseManager.getInstance().setVisibilityAllOrder(false);
                                                    }

                                                    @Override
                                                    public void onCancelClick() {
                                                        super.onCancelClick();
                                                    }
                                                }, true, new int[]{R.string.Yes, R.string.No});
                                            }
                                        }));
                                    }
                                    // ShowHidden appears only when GetAllOrders(false) is
                                    // non-empty, and it calls setVisibilityAllOrder(true) with no
                                    // confirmation. Both this item and HideList can appear in the
                                    // same menu.
                                    if (BourseManager.getInstance().GetAllOrders(false).length > 0) {
                                        menuList.add(new MenuCommandItem(AppContext.getInstance().getString(R.string.ShowHidden), new Runnable() {
                                            public void run() {
                                                BourseManager.getInstance().setVisibilityAllOrder(true);
                                            }
                                        }));
                                    }
                                    ShowSubMenu(menuList.toArray(new MenuCommandItem[menuList.size()]),
                                            AppContext.getInstance().getString(R.string.WorkWithOrder));
                                } else {
                                    setActiveButton(bourseButton);
                                    ShowPage(PageType.BoursePage);
                                }
                            }
                        });
                    }
                }

                if (orderButton == null) {
                    orderButton = (RelativeLayout) mMainView.findViewById(R.id.rlOrderButton);
                    if (orderButton != null) {
                        orderButton.setOnClickListener(new View.OnClickListener() {
                            public void onClick(View v) {
                                // Unlike the bourse tab, a tap while already on the orders page
                                // shows the menu and then still falls through to setActiveButton
                                // and ShowPage below, so the orders page is also refreshed behind
                                // the dialog.
                                if (isOrdersPage()) {
                                    MenuCommandItem meetingPlate = new MenuCommandItem(mMainView.getString(R.string.CreatePlate), new Runnable() {
                                        public void run() {
                                            mMainView.startActivity(new Intent(
                                                    mMainView,
                                                    PlateScreenMainActivity.class));
                                        }
                                    });

                                    MenuCommandItem driverBadge = new MenuCommandItem(mMainView.getString(R.string.DriverBadge), new Runnable() {
                                        public void run() {
                                            mMainView.startActivity(new Intent(
                                                    mMainView,
                                                    DriverBadgeActivity.class));
                                        }
                                    });

                                    MenuCommandItem orderHistory = new MenuCommandItem(mMainView.getString(R.string.OrderHistory), new Runnable() {
                                        public void run() {
                                            mMainView.startActivity(new Intent(
                                                    mMainView,
                                                    OrderHistoryActivity.class));
                                        }
                                    });
                                    ShowSubMenu(new MenuCommandItem[]{meetingPlate, driverBadge, orderHistory}, AppContext
                                            .getInstance().getString(R.string.MyOrder));
                                }
                                setActiveButton(orderButton);
                                ShowPage(PageType.OrdersPage);
                            }
                        });
                    }
                }

                if (messageButton == null) {
                    messageButton = (RelativeLayout) mMainView.findViewById(R.id.rlMessageButton);
                    if (messageButton != null) {
                        messageButton.setOnClickListener(new View.OnClickListener() {
                            public void onClick(View v) {
                                // The messages tab has three outcomes. On the contact list it
                                // offers to add a contact or write to a dispatcher, manager or
                                // admin role. Inside a conversation it offers contact actions.
                                // From any other page it opens the contact list and does nothing
                                // else.
                                if (isContactPage()) {
                                    MenuCommandItem addContactItem = new MenuCommandItem(SeDiDriverClient.Instance.getString(R.string.AddContact),
                                            new Runnable() {
                                                public void run() {
                                                    SeDiDriverClient.Instance
                                                            .showRecepientsForm(null);
                                                }
                                            });

                                    MenuCommandItem writeForDispatcher = new MenuCommandItem(
                                            SeDiDriverClient.Instance.getString(R.string.WriteMessageForDispatcher), new Runnable() {
                                        public void run() {
                                            SeDiDriverClient.Instance
                                                    .SendMessageForRule(UserRoleType.LocalDispatcher);
                                        }
                                    });

                                    MenuCommandItem writeForManager = new MenuCommandItem(
                                            SeDiDriverClient.Instance.getString(R.string.WriteMessageForManager), new Runnable() {
                                        public void run() {
                                            SeDiDriverClient.Instance
                                                    .SendMessageForRule(UserRoleType.GroupManager);
                                        }
                                    });

                                    MenuCommandItem writeForAdmin = new MenuCommandItem(
                                            SeDiDriverClient.Instance.getString(R.string.WriteMessageForAdmins), new Runnable() {
                                        public void run() {
                                            SeDiDriverClient.Instance
                                                    .SendMessageForRule(UserRoleType.AdminPMS);
                                        }
                                    });

                                    ShowSubMenu(new MenuCommandItem[]{addContactItem, writeForDispatcher,
                                                    writeForManager, writeForAdmin},
                                            SeDiDriverClient.Instance
                                                    .getString(R.string.Messages));
                                } else if (isMessagePage()) {
                                    // Clears the selected contact first; otherwise showContactPage
                                    // would see the selection and open the same conversation again
                                    // instead of the list.
                                    MenuCommandItem showContactItem = new MenuCommandItem(
                                            SeDiDriverClient.Instance.getString(R.string.ShowContacts), new Runnable() {
                                        public void run() {
                                            ContactManager.GetInstance().ClearSelectedContact();
                                            ShowPage(PageType.ContactPage);
                                        }
                                    });

                                    MenuCommandItem searchContactItem = new MenuCommandItem(
                                            SeDiDriverClient.Instance.getString(R.string.SearchContacts), new Runnable() {
                                        public void run() {

                                            SeDiDriverClient.Instance
                                                    .showRecepientsForm(null);

                                        }
                                    });

                                    MenuCommandItem deleteAllMessageItem = new MenuCommandItem(
                                            SeDiDriverClient.Instance.getString(R.string.RemoveAllMessages), new Runnable() {
                                        public void run() {
                                            MessageBox.show(mMainView.getString(R.string.msg_AllMessageRemoveQuery),
                                                    mMainView.getString(R.string.Messages), new UserChoiseListener() {
                                                        @Override
                                                        public void OnOkClick() {
                                                            // The contact is read when OK is pressed, not when
                                                            // the menu was built. If the selection has been
                                                            // cleared in between, nothing is deleted.
                                                            Contact contact = ContactManager.GetInstance()
                                                                    .GetSelectedContact();
                                                            if (contact != null) {
                                                                // OK handlers run off the UI thread; the list on screen may change only on it
                                                                mMainView.runOnUiThread(new Runnable() {
                                                                    public void run() {
                                                                        contact.ClearMessages();
                                                                    }
                                                                });
                                                            }
                                                        }
                                                    }, true);
                                        }
                                    });

                                    ShowSubMenu(new MenuCommandItem[]{showContactItem, searchContactItem,
                                                    deleteAllMessageItem},
                                            SeDiDriverClient.Instance
                                                    .getString(R.string.Messages));
                                } else {
                                    setActiveButton(messageButton);
                                    ShowPage(PageType.ContactPage);
                                }
                            }
                        });
                    }
                }

                if (subscriptionButton == null) {
                    subscriptionButton = (RelativeLayout) mMainView.findViewById(R.id.rlSubscriptionButton);
                    if (subscriptionButton != null) {
                        subscriptionButton.setOnClickListener(new View.OnClickListener() {
                            public void onClick(View v) {
                                // As with the orders tab, the menu is shown and the subscription
                                // page is still refreshed by the two calls after this block.
                                if (isSubscription()) {
                                    MenuCommandItem addRushSubs = new MenuCommandItem(AppContext.getInstance().getString(R.string
                                            .Rushed), new Runnable() {
                                        public void run() {
                                            // Rush handling has three cases. With no rush
                                            // subscription, a new one is created. With one that is
                                            // turned off, the rush screen opens with its
                                            // SubscriptionId under the extra key "id", so that
                                            // subscription is edited rather than a new one made.
                                            // With one that is on, only the HaveOnlyOneRush
                                            // message is shown.
                                            boolean haveRushSubscription = SubscriptionManager
                                                    .GetInstance().HaveRushSubscription();
                                            if (!haveRushSubscription) {
                                                mMainView.startNewActivity(SubscriptionRushActivity.class);
                                            } else {
                                                if (haveRushSubscription && !SubscriptionManager.GetInstance()
                                                        .GetRushSubscription().TurnedOn) {
                                                    Intent newActivity = new Intent(
                                                            SeDiDriverClient.Instance,
                                                            SubscriptionRushActivity.class);
                                                    newActivity
                                                            .putExtra(
                                                                    "id",
                                                                    SubscriptionManager
                                                                            .GetInstance()
                                                                            .GetRushSubscription().SubscriptionId);
                                                    SeDiDriverClient.Instance
                                                            .startActivity(newActivity);
                                                } else {
                                                    MessageBox
                                                            .show(AppContext.getInstance()
                                                                    .getString(R.string.HaveOnlyOneRush), null);
                                                }
                                            }
                                        }
                                    });

                                    MenuCommandItem addPreSubs = new MenuCommandItem(AppContext.getInstance().getString(R.string
                                            .Preliminary), new Runnable() {
                                        public void run() {
                                            mMainView.startNewActivity(SubscriptionPrelimActivity.class);
                                        }
                                    });
                                    ShowSubMenu(new MenuCommandItem[]{addRushSubs, addPreSubs},
                                            AppContext.getInstance().getString(R.string.CreateSubscription));
                                }
                                setActiveButton(subscriptionButton);
                                ShowPage(PageType.SubscriptionPage);
                            }
                        });
                    }
                }

                if (statusButton == null) {
                    statusButton = (Button) mMainView.findViewById(R.id.formButton);
                    if (statusButton != null) {
                        statusButton.setOnClickListener(new View.OnClickListener() {
                            public void onClick(View v) {
                                // The status button is wired once and hands every tap to the
                                // activity's status form.
                                mMainView.showStatusForm();
                            }
                        });
                    }
                }

                if (btnMenu == null) {
                    btnMenu = (Button) mMainView.findViewById(R.id.btnMenu);
                    if (btnMenu != null) {
                        btnMenu.setOnClickListener(new View.OnClickListener() {
                            public void onClick(View v) {
                                mMainView.showMenu();
                            }
                        });
                    }
                }

                // The balance text is blanked only when the view is first found here;
                // updateBalance fills it a few steps later in the same refresh.
                if (mBalanceInfo == null) {
                    mBalanceInfo = (TextView) mMainView.findViewById(R.id.tvBalance);
                    if (mBalanceInfo != null) {
                        mBalanceInfo.setText("");
                    }
                }

                // The taximeter click listener is attached only here, when the field was still
                // null at this point. A view already found by Initialize or setTaximeterCostText
                // keeps no listener from this block. Errors from opening the form are shown as a
                // toast, not thrown.
                if (llTaximeter == null) {
                    llTaximeter = (LinearLayout) mMainView.findViewById(R.id.llTaximeter);
                    if (llTaximeter != null) {
                        llTaximeter.setOnClickListener(new View.OnClickListener() {
                            public void onClick(View v) {
                                try {
                                    showTaximeterForm();
                                } catch (Exception e) {
                                    ToastHelper.showError(117, e);
                                }
                            }
                        });
                    }
                }

                // Refreshes the three count badges on each main-layout refresh. updateButtonBadge
                // does nothing unless the driver is fully authorized.
                updateButtonBadge();
            }

            // These two steps run for every layout, including splash. updateDriverStatusButton
            // skips its work while the status button is unbound.
            updateBalance();
            updateDriverStatusButton();

            // Highlights the tab first, then binds the list. Only the orders and bourse pages
            // apply ThemeSelector page styling, and only the bourse page marks its orders as read,
            // each time that page is shown.
            switch (mCurrentPage) {
                case OrdersPage:
                    setActiveButton(orderButton);
                    showOrdersPage();
                    ThemeSelector.GetInstance().OrdersPage(mMainView, mMainView.NightMode());
                    break;
                case BoursePage:
                    setActiveButton(bourseButton);
                    showBoursePage();
                    ThemeSelector.GetInstance().BoursePage(mMainView, mMainView.NightMode());
                    BourseManager.getInstance().SetReadOrderFlag();
                    break;
                // showContactPage may show a conversation instead of the list, when a contact is
                // still selected from before.
                case ContactPage:
                    setActiveButton(messageButton);
                    showContactPage();
                    break;
                // Only the tab is highlighted here; the conversation list is bound by
                // showMessagesPage, which ShowMessagePage calls after ShowPage.
                case MessagesPage:
                    setActiveButton(messageButton);
                    break;
                case SubscriptionPage:
                    setActiveButton(subscriptionButton);
                    showSubscriptionPage();
                    break;
            }

            // These three calls run on every refresh for every page, and their return values are
            // not used here.
            OrdersOfferManager.Pulse();
            ContactManager.GetInstance().hasNotReadMessage();
            BourseManager.getInstance().hasNewOrder();
        } catch (Exception e) {
            LogUtil.log(e);
        }
    }

    /**
     * When the field is null, this returns a new form that is not stored, so each such call gets a
     * different instance. After Initialize the field is set and the same form is returned every
     * time.
     */
    public TaximeterForm GetTaximeterForm() {
        return taximeterForm == null ? new TaximeterForm() : taximeterForm;
    }

    /**
     * Each label gets a " > " prefix when its sort type is the current one. If the current type is
     * ByCost, the cost item reads " > " plus the AtCost string and the other three items have no
     * prefix. Picking an item saves the new type and then re-sorts the bourse orders.
     */
    private void ShowSortDialog() {
        BourseOrderSortType curType = SortOrderManager.getSortType();

        MenuCommandItem sortByCost = new MenuCommandItem(
                (SortOrderManager.getSortType() == BourseOrderSortType.ByCost ? " > " : "")
                        + AppContext.getInstance().getString(R.string.AtCost), new Runnable() {
            public void run() {
                SortOrderManager.setSortType(BourseOrderSortType.ByCost);
                BourseManager.getInstance().sortBourseOrder();
            }
        });

        MenuCommandItem sortByTime = new MenuCommandItem(
                (SortOrderManager.getSortType() == BourseOrderSortType.ByOrderTime ? " > " : "")
                        + AppContext.getInstance().getString(R.string.AtTime), new Runnable() {
            public void run() {
                SortOrderManager.setSortType(BourseOrderSortType.ByOrderTime);
                BourseManager.getInstance().sortBourseOrder();
            }
        });

        MenuCommandItem sortByDistantion = new MenuCommandItem(
                (SortOrderManager.getSortType() == BourseOrderSortType.ByPosition ? " > " : "")
                        + AppContext.getInstance().getString(R.string.AtDistance), new Runnable() {
            public void run() {
                SortOrderManager.setSortType(BourseOrderSortType.ByPosition);
                BourseManager.getInstance().sortBourseOrder();
            }
        });

        MenuCommandItem sortByQueue = new MenuCommandItem(
                (SortOrderManager.getSortType() == BourseOrderSortType.Default ? " > " : "")
                        + AppContext.getInstance().getString(R.string.AtTurn), new Runnable() {
            public void run() {
                SortOrderManager.setSortType(BourseOrderSortType.Default);
                BourseManager.getInstance().sortBourseOrder();
            }
        });

        // The menu order is time, distance, queue, cost, which differs from the order the items
        // are built in; ShowSubMenu keeps the array order.
        ShowSubMenu(new MenuCommandItem[]{sortByTime, sortByDistantion,
                        sortByQueue, sortByCost},
                AppContext.getInstance().getString(R.string.OrderSorting));
    }

    /**
     * Builds a simple list dialog. Labels are copied from the items in array order, and a tap at
     * index i runs items[i]. Because the same array supplies both labels and actions, they always
     * match. The dialog is created and shown from the activity, so this must be called on the UI
     * thread.
     */
    private void ShowSubMenu(final MenuCommandItem[] items, String title) {
        AlertDialog.Builder builder = new AlertDialog.Builder(mMainView);
        builder.setTitle(title);
        String[] itemsText = new String[items.length];
        for (int i = 0; i < items.length; i++) {
            itemsText[i] = items[i].GetCommandName();
        }

        builder.setItems(itemsText, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int item) {
                items[item].Run();
            }
        });

        builder.setIcon(R.drawable.down);
        Dialog alert = builder.create();
        alert.show();
    }

    /**
     * ShowPage refreshes first, and then showMessagesPage binds the chosen contact's messages. On
     * the UI thread, runOnUiThread runs the refresh at once, so the conversation binding comes
     * after it and is not overwritten by it.
     */
    public void ShowMessagePage(Contact contact) {
        mCurrentPage = PageType.MessagesPage;
        ShowPage(PageType.MessagesPage);
        showMessagesPage(contact);
    }

    /**
     * When the balance view has not been found yet, the text is dropped; nothing is queued. The
     * text is set on the UI thread, so this may be called from any thread.
     */
    public void SetBalance(final String str) {
        if (mBalanceInfo != null) {
            mMainView.runOnUiThread(new Runnable() {
                public void run() {
                    mBalanceInfo.setText(str);
                }
            });
        }
    }

    /**
     * Records the page before refreshing, so that showCurrentPage and the is*Page checks already
     * see the new value when the refresh runs.
     */
    public void ShowPage(PageType page) {
        mCurrentPage = page;
        refreshView();
    }

    /**
     * setContentView runs before the id is recorded, so the view lookups in showCurrentPage search
     * the new layout. Only the main layout triggers a page build and a cost refresh here; other
     * layouts are just shown and recorded.
     */
    public void SetCurrentLayout(int layoutId) {
        mMainView.setContentView(layoutId);
        mCurrentLayoutId = layoutId;

        if (mCurrentLayoutId == R.layout.activity_main) {
            showCurrentPage();
            OnTaximeterCostChanged();
        }
    }

    /**
     * Steps right through the cycle Orders, Contact, Subscription, Bourse and back to Orders.
     * MessagesPage, and a null page, match no case, so the current page stays unchanged.
     */
    public void MoveRightPage() {
        switch (mCurrentPage) {
            case OrdersPage:
                ShowPage(PageType.ContactPage);
                break;
            case BoursePage:
                ShowPage(PageType.OrdersPage);
                break;
            case ContactPage:
                ShowPage(PageType.SubscriptionPage);
                break;
            case SubscriptionPage:
                ShowPage(PageType.BoursePage);
                break;
        }

    }

    /**
     * Steps left through the reverse cycle Orders, Bourse, Subscription, Contact and back to
     * Orders. As on the right, MessagesPage matches no case and causes no change.
     */
    public void MoveLeftPage() {
        switch (mCurrentPage) {
            case OrdersPage:
                ShowPage(PageType.BoursePage);
                break;
            case BoursePage:
                ShowPage(PageType.SubscriptionPage);
                break;
            case ContactPage:
                ShowPage(PageType.OrdersPage);
                break;
            case SubscriptionPage:
                ShowPage(PageType.ContactPage);
                break;
        }
    }

    @SuppressWarnings("deprecation")
    private void setActiveButton(RelativeLayout r) {
        if (r != null) {
            switch (r.getId()) {
                case R.id.rlBourseButton:
                    bourseButton.setBackgroundResource(ThemeSelector.getActiveButtonColor(mMainView.NightMode()));
                    orderButton.setBackgroundResource(ThemeSelector.getButtonColor(mMainView.NightMode()));
                    messageButton.setBackgroundResource(ThemeSelector.getButtonColor(mMainView.NightMode()));
                    subscriptionButton.setBackgroundResource(ThemeSelector.getButtonColor(mMainView.NightMode()));
                    mMainView.findViewById(R.id.ivBourseTriagle).setVisibility(View.VISIBLE);
                    mMainView.findViewById(R.id.ivOrderTriagle).setVisibility(View.INVISIBLE);
                    mMainView.findViewById(R.id.ivMessageTriagle).setVisibility(View.INVISIBLE);
                    mMainView.findViewById(R.id.ivSubscriptionTriagle).setVisibility(View.INVISIBLE);
                    break;
                case R.id.rlOrderButton:
                    bourseButton.setBackgroundResource(ThemeSelector.getButtonColor(mMainView.NightMode()));
                    orderButton.setBackgroundResource(ThemeSelector.getActiveButtonColor(mMainView.NightMode()));
                    messageButton.setBackgroundResource(ThemeSelector.getButtonColor(mMainView.NightMode()));
                    subscriptionButton.setBackgroundResource(ThemeSelector.getButtonColor(mMainView.NightMode()));
                    mMainView.findViewById(R.id.ivBourseTriagle).setVisibility(View.INVISIBLE);
                    mMainView.findViewById(R.id.ivOrderTriagle).setVisibility(View.VISIBLE);
                    mMainView.findViewById(R.id.ivMessageTriagle).setVisibility(View.INVISIBLE);
                    mMainView.findViewById(R.id.ivSubscriptionTriagle).setVisibility(View.INVISIBLE);
                    break;
                case R.id.rlMessageButton:
                    bourseButton.setBackgroundResource(ThemeSelector.getButtonColor(mMainView.NightMode()));
                    orderButton.setBackgroundResource(ThemeSelector.getButtonColor(mMainView.NightMode()));
                    messageButton.setBackgroundResource(ThemeSelector.getActiveButtonColor(mMainView.NightMode()));
                    subscriptionButton.setBackgroundResource(ThemeSelector.getButtonColor(mMainView.NightMode()));
                    mMainView.findViewById(R.id.ivBourseTriagle).setVisibility(View.INVISIBLE);
                    mMainView.findViewById(R.id.ivOrderTriagle).setVisibility(View.INVISIBLE);
                    mMainView.findViewById(R.id.ivMessageTriagle).setVisibility(View.VISIBLE);
                    mMainView.findViewById(R.id.ivSubscriptionTriagle).setVisibility(View.INVISIBLE);
                    break;
                case R.id.rlSubscriptionButton:
                    bourseButton.setBackgroundResource(ThemeSelector.getButtonColor(mMainView.NightMode()));
                    orderButton.setBackgroundResource(ThemeSelector.getButtonColor(mMainView.NightMode()));
                    messageButton.setBackgroundResource(ThemeSelector.getButtonColor(mMainView.NightMode()));
                    subscriptionButton.setBackgroundResource(ThemeSelector.getActiveButtonColor(mMainView.NightMode()));
                    mMainView.findViewById(R.id.ivBourseTriagle).setVisibility(View.INVISIBLE);
                    mMainView.findViewById(R.id.ivOrderTriagle).setVisibility(View.INVISIBLE);
                    mMainView.findViewById(R.id.ivMessageTriagle).setVisibility(View.INVISIBLE);
                    mMainView.findViewById(R.id.ivSubscriptionTriagle).setVisibility(View.VISIBLE);
                    break;
            }
        }
    }

    /**
     * Sets the status text, then swaps in the status image only when the button already has a left
     * compound drawable. That drawable's bounds are copied onto the new image so it keeps the same
     * size, because setCompoundDrawables does not size drawables itself. The same image is pushed
     * to each open map activity and to the taximeter form. Any exception is swallowed.
     */
    public void updateDriverStatusButton() {
        try {
            if (statusButton != null) {
                ClientStatus currentStatus = OrderManager.getInstance().getCurrentStatus();
                statusButton.setText(DriverStatus.toString(currentStatus, true));
                Drawable statusImage = DriverStatus.getStatusImage(currentStatus);
                if (statusImage != null) {
                    Drawable[] draws = statusButton.getCompoundDrawables();
                    // getCompoundDrawables returns the left, top, right and bottom drawables in
                    // that order, so index 0 is the left one that is replaced here.
                    if (draws != null && draws.length >= 3 && draws[0] != null) {
                        statusImage.setBounds(draws[0].copyBounds());
                        statusButton.setCompoundDrawables(statusImage, null, null, null);

                        if (AllOfferPointActivity.Instance != null) {
                            AllOfferPointActivity.Instance.getBtnDriverStatus().setImageDrawable(statusImage);
                        }

                        if (OfferRouteActivity.Instance != null) {
                            OfferRouteActivity.Instance.getBtnDriverStatus().setImageDrawable(statusImage);
                        }

                        // Returning to Free closes the open route screen and returns at once, so
                        // in that case the taximeter form's status button is not updated.
                        if (MyOrderRouteActivity.Instance != null) {
                            if (currentStatus == ClientStatus.Free) {
                                mMainView.closeActivity(MyOrderRouteActivity.Instance);
                                return;
                            }
                            MyOrderRouteActivity.Instance.getBtnDriverStatus().setImageDrawable(statusImage);
                        }

                        if (taximeterForm != null)
                            taximeterForm.UpdateStatusButton(statusImage);
                    }
                }
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * For a fully authorized driver it first calls three NewPossibilitiesMessage prompts. It then
     * hides the message-writing panel and binds the shared list to the bourse adapter. Errors are
     * shown as a toast.
     */
    private void showBoursePage() {
        try {
            if (SeDiDriverClient.IsFullAuthorized) {
                NewPossibilitiesMessage.ShowQuestion_AutoMove();
                NewPossibilitiesMessage.ShowQuestion_ShowOfferWindow();
                NewPossibilitiesMessage.ShowQuestion_SelectMap();
            }

            LinearLayout messageWrite = (LinearLayout) mMainView.findViewById(R.id.messageWriteLayout);
            if (messageWrite != null) {
                messageWrite.setVisibility(View.GONE);
            }

            ListView listView = (ListView) mMainView.findViewById(R.id.mainFormListView);
            if (listView != null) {
                BourseOrdersAdapter adapter = BourseManager.getInstance().getAdapter();
                listView.setAdapter(adapter);
                listView.refreshDrawableState();
                // Every touch on the list is passed to the activity's onTouchEvent, and its result
                // is returned. When the activity returns true, the list treats the touch as
                // handled and does not scroll or select for that event.
                listView.setOnTouchListener(new View.OnTouchListener() {
                    public boolean onTouch(View view, MotionEvent event) {
                        return mMainView.onTouchEvent(event);
                    }
                });
            }
        } catch (Exception e) {
            ToastHelper.showError(115, e);
        }
    }

    /**
     * Like the bourse page, without the prompts: it hides the writing panel and binds the
     * own-orders adapter. The touch forwarding is set again each time, replacing the previous
     * listener.
     */
    private void showOrdersPage() {
        try {
            LinearLayout messageWrite = (LinearLayout) mMainView.findViewById(R.id.messageWriteLayout);
            if (messageWrite != null) {
                messageWrite.setVisibility(View.GONE);
            }

            ListView listView = (ListView) mMainView.findViewById(R.id.mainFormListView);
            if (listView != null) {
                ActiveOrdersAdapter adapter = OrderManager.getInstance().getAdapter();
                listView.setAdapter(adapter);
                listView.refreshDrawableState();
                listView.setOnTouchListener(new View.OnTouchListener() {
                    public boolean onTouch(View view, MotionEvent event) {
                        return mMainView.onTouchEvent(event);
                    }
                });
            }
        } catch (Exception e) {
            ToastHelper.showError(120, e);
        }
    }

    /**
     * A selected contact takes priority: the conversation is shown and the contact list is not
     * bound. With no selection, the writing panel is hidden, and the list is made visible and
     * bound to the contacts adapter.
     */
    private void showContactPage() {
        try {
            if (ContactManager.GetInstance().GetSelectedContact() != null) {
                showMessagesPage(ContactManager.GetInstance().GetSelectedContact());
            } else {
                LinearLayout messageWrite = (LinearLayout) mMainView.findViewById(R.id.messageWriteLayout);
                if (messageWrite != null) {
                    messageWrite.setVisibility(View.GONE);
                }
                ListView listView = (ListView) mMainView.findViewById(R.id.mainFormListView);
                if (listView != null) {
                    listView.setVisibility(View.VISIBLE);
                    ContactsAdapter adapter = ContactManager.GetInstance().GetAdapter();
                    listView.setAdapter(adapter);
                    listView.refreshDrawableState();
                    listView.setOnTouchListener(new View.OnTouchListener() {
                        public boolean onTouch(View view, MotionEvent event) {
                            return mMainView.onTouchEvent(event);
                        }
                    });
                }
            }
        } catch (Exception e) {
            ToastHelper.showError(116, e);
        }
    }

    @SuppressWarnings("deprecation")
    public void showMessagesPage(Contact contact) {
        try {
            ContactManager.GetInstance().SetSelectedContact(contact);
            mCurrentPage = PageType.MessagesPage;
            LinearLayout messageWrite = (LinearLayout) mMainView.findViewById(R.id.messageWriteLayout);
            // The writing panel appears only for a contact whose id is above zero. For any other
            // contact the panel's visibility is left as the previous page set it, which every
            // other page setter leaves hidden.
            if (messageWrite != null && contact.GetId() > 0) {
                messageWrite.setVisibility(View.VISIBLE);
                messageWrite.setBackgroundColor(ThemeSelector.GetBackgroundColor());
                listViewMessageFooter(messageWrite);
            }

            ListView listView = (ListView) mMainView.findViewById(R.id.mainFormListView);
            if (listView != null) {
                listView.setAdapter(contact.GetMessageAdapter());
                listView.refreshDrawableState();
                contact.MarkMessagesAsRead();
                listView.setOnTouchListener(new View.OnTouchListener() {
                    public boolean onTouch(View view, MotionEvent event) {
                        return mMainView.onTouchEvent(event);
                    }
                });
                listView.setSelection(listView.getCount() - 1);
            }
        } catch (Exception e) {
            ToastHelper.showError(119, e);
        }
    }

    private void showSubscriptionPage() {
        try {
            LinearLayout messageWrite = (LinearLayout) mMainView.findViewById(R.id.messageWriteLayout);
            if (messageWrite != null) {
                messageWrite.setVisibility(View.GONE);
            }

            ListView listView = (ListView) mMainView.findViewById(R.id.mainFormListView);
            if (listView != null) {
                listView.setAdapter(SubscriptionManager.GetInstance()
                        .GetSubscriptionAdapter());
                listView.refreshDrawableState();
                listView.setOnTouchListener(new View.OnTouchListener() {
                    public boolean onTouch(View view, MotionEvent event) {
                        return mMainView.onTouchEvent(event);
                    }
                });
            }
        } catch (Exception e) {
            ToastHelper.showError(120, e);
        }
    }

    /**
     * Prepares the message input and its buttons for the selected contact. It moves focus to the
     * input and replaces any earlier layout listener with a new one on the orders layout, which
     * hides the navigation table while the visible window frame is much shorter than the root
     * view. Then it wires the microphone and send buttons. The root view and the table are looked
     * up once and captured by the new listener.
     */
    public void listViewMessageFooter(LinearLayout view) {
        final TableLayout table = (TableLayout) mMainView.findViewById(R.id.navigationTableLayout);
        final EditText etMessage = (EditText) view.findViewById(R.id.messageInput);
        etMessage.setTextColor(ThemeSelector.GetTextColor());

        etMessage.requestFocus();

        final View activityRootView = mMainView.findViewById(R.id.ordersLayout);
        // Removing the old listener before adding the new one keeps exactly one layout listener
        // alive across repeated conversations.
        if (mKeyboardListener != null && mKeyboardRootView != null) {
            mKeyboardRootView.getViewTreeObserver().removeGlobalOnLayoutListener(mKeyboardListener);
        }
        mKeyboardRootView = activityRootView;
        activityRootView.getViewTreeObserver()
                .addOnGlobalLayoutListener(
                        mKeyboardListener = new ViewTreeObserver.OnGlobalLayoutListener() {
                            @Override
                            public void onGlobalLayout() {
                                Rect r = new Rect();
                                activityRootView.getWindowVisibleDisplayFrame(r);

                                // The root view height minus the visible frame height measures how
                                // much of the window is covered, as when a soft keyboard is open.
                                // With a 1920-pixel root and a visible frame from 0 to 1100, the
                                // difference is 820, which is above 100, so the table is hidden. A
                                // difference of 60 keeps it visible.
                                int heightDiff = activityRootView.getRootView()
                                        .getHeight() - (r.bottom - r.top);

                                table.setVisibility(heightDiff > 100 ? View.GONE
                                        : View.VISIBLE);
                            }
                        });
            // Before starting speech recognition, the input field is stored in the static
            // SeDiDriverClient.etTempRecognition, where code outside this class can reach it.
            mMainView.findViewById(R.id.ibtnMic).setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    SeDiDriverClient.etTempRecognition = (EditText) mMainView.findViewById(R.id.messageInput);
                    SpeechRecognitionHelper.run(mMainView);
                }
            });

            view.findViewById(R.id.ibtnSend).setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // The text is trimmed, so input made only of spaces counts as empty and sends
                    // nothing.
                    String message = etMessage.getText().toString().trim();
                    if (message.length() != 0) {
                        // The recipient is the contact selected when Send is pressed, addressed by
                        // its id as a string. With no contact selected nothing is sent, but the
                        // input is still cleared.
                        Contact contact = ContactManager.GetInstance().GetSelectedContact();
                        if (contact != null) {
                            CreateMessageForm.sendMessage(
                                    new MessageReceiver(String.valueOf(contact.GetId()), null, false, null),
                                    message);
                        }
                        etMessage.setText("");
                    }
                }
            });
        }

        /**
         * Runs on the UI thread and looks up the taximeter area again if it is not bound yet. The
         * cost must be an integer string, because parseInt throws on anything else and nothing
         * here catches it.
         */
        public void setTaximeterCostText(final String cost) {
        mMainView.runOnUiThread(new Runnable() {
            public void run() {
                if (llTaximeter == null) {
                    llTaximeter = (LinearLayout) mMainView.findViewById(R.id.llTaximeter);
                }

                if (llTaximeter != null) {
                    boolean work = false;
                    // The meter counts as working when the cost is above zero or the service
                    // reports it is running. With "0" and the service idle, the icon is shown and
                    // the cost is hidden; with "250", the cost text is shown in place of the icon.
                    if (Integer.parseInt(cost) > 0 || TaximeterService2.isWorkingNow())
                        work = true;

                    mMainView.findViewById(R.id.ivTaximeter).setVisibility(!work ? View.VISIBLE : View.GONE);
                    mMainView.findViewById(R.id.tvTaximeterCost).setVisibility(work ? View.VISIBLE : View.GONE);

                    TextView tvTaximeterCost = (TextView) mMainView.findViewById(R.id.tvTaximeterCost);
                    tvTaximeterCost.setText(cost);
                }
            }
        });
    }

    /**
     * Runs only when Initialize has set the activity and the driver is fully authorized. Each
     * badge whose container exists is made INVISIBLE at a count of zero or less, which keeps its
     * space in the layout, or shown with the count and the theme's button text size. Errors are
     * logged and stop the rest of the badges for that run.
     */
    public void updateButtonBadge() {
        if (mMainView != null) {

            if (SeDiDriverClient.IsFullAuthorized) {
                mMainView.runOnUiThread(new Runnable() {
                    public void run() {
                        try {
                            int bourseOrderCount = BourseManager.getInstance().GetAllOrders(true).length;
                            if (mMainView.findViewById(R.id.llBourseOrderCount) != null) {
                                if (bourseOrderCount <= 0) {
                                    mMainView.findViewById(R.id.llBourseOrderCount).setVisibility(View.INVISIBLE);
                                } else {
                                    mMainView.findViewById(R.id.llBourseOrderCount).setVisibility(View.VISIBLE);
                                    ((TextView) mMainView.findViewById(R.id.tvBourseOrderCount)).setText(String.valueOf(bourseOrderCount));
                                    ((TextView) mMainView.findViewById(R.id.tvBourseOrderCount)).setTextSize(ThemeSelector.GetButtonTextSize());
                                }
                            }

                            int myOrderCount = OrderManager.getInstance().getAllOrders().length;
                            if (mMainView.findViewById(R.id.llMyOrderCount) != null) {
                                if (myOrderCount <= 0) {
                                    mMainView.findViewById(R.id.llMyOrderCount).setVisibility(View.INVISIBLE);
                                } else {
                                    mMainView.findViewById(R.id.llMyOrderCount).setVisibility(View.VISIBLE);
                                    ((TextView) mMainView.findViewById(R.id.tvMyOrderCount)).setText(String.valueOf(myOrderCount));
                                    ((TextView) mMainView.findViewById(R.id.tvMyOrderCount)).setTextSize(ThemeSelector.GetButtonTextSize());
                                }
                            }

                            // Shows the number of active subscriptions, using the size of the list
                            // from GetActiveSubscription.
                            int subsSize = SubscriptionManager.GetInstance().GetActiveSubscription().size();
                            if (mMainView.findViewById(R.id.llSubscriptionCount) != null) {
                                if (subsSize <= 0) {
                                    mMainView.findViewById(R.id.llSubscriptionCount).setVisibility(View.INVISIBLE);
                                } else {
                                    mMainView.findViewById(R.id.llSubscriptionCount).setVisibility(View.VISIBLE);
                                    ((TextView) mMainView.findViewById(R.id.tvSubscriptionCount)).setText(String.valueOf(subsSize));
                                    ((TextView) mMainView.findViewById(R.id.tvSubscriptionCount)).setTextSize(ThemeSelector.GetButtonTextSize());
                                }
                            }

                        } catch (Exception e) {
                            LogUtil.log(2, e.getMessage());
                        }
                    }
                });
            }
        }
    }

    /**
     * Returns null before Initialize. Afterwards it returns whatever list the current layout
     * contains, which is null when that layout has no main list.
     */
    public ListView getMainListView() {
        return mMainView == null ? null : ((ListView) mMainView.findViewById(R.id.mainFormListView));
    }

    public void setDriverFilter(MobileDriverFilter driverFilter) {
        mDriverFilter = driverFilter;
    }

    /**
     * Looks the button up through the static activity instance on each call; when the current
     * layout has no orders button, nothing flashes.
     */
    public void flashOrderButton() {
        RelativeLayout button = ((RelativeLayout) SeDiDriverClient.Instance.findViewById(R.id.rlOrderButton));
        if (button != null)
            ThemeSelector.GetInstance().FlashingButton(button);
    }

    /**
     * Hands opening the form to AsyncAction.runInMainThread, so callers on any thread use the same
     * path. GetTaximeterForm supplies a new form if none was stored.
     */
    public void showTaximeterForm() {
        AsyncAction.runInMainThread(new Runnable() {
                @Override
                public void run() {
                    GetTaximeterForm().showForm();
                }
            });
        }

    public void updateBalance() {
        // Shows balance plus credit as one figure, formatted with no decimals after the localized
        // Balance label. Java's %.0f rounds half up, so a sum of 150.4 prints as 150 and 150.5
        // prints as 151. This reads mMainView directly, so it must not run before Initialize.
        final String str = String.format("%s: %.0f", mMainView.getString(R.string.Balance), Driver.getInstance().getBalance() + Driver.getInstance().getCredit());
        GetInstance().SetBalance(str);
    }

    public static MobileDriverFilter getmDriverFilter() {
        return mDriverFilter;
    }

}
