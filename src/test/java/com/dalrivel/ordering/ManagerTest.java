package com.dalrivel.ordering;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.dalrivel.ordering.constants.Consts;
import com.dalrivel.ordering.listener.NetworkStateReceiver;
import com.dalrivel.ordering.manager.BusinessManager;
import com.dalrivel.ordering.manager.PaymentManager;
import com.dalrivel.ordering.manager.ProductManager;
import com.dalrivel.ordering.models.Business;
import com.dalrivel.ordering.models.Card;
import com.dalrivel.ordering.models.Product;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The rules of the managers and the network receiver that the jobs rest on. */
public class ManagerTest extends AppTest {
    @Test
    public void promotionsAndFavouritesComeFromTheLoadedBusinesses() throws Exception {
        home();
        ProductManager products = ProductManager.getInstance();
        assertEquals("[Spaghetti Carbonara, Tiramisu, Cheeseburger]", names(products.promotionList(-1)));
        assertEquals("[Cheeseburger]", names(products.promotionList(2)));
        Business pasta = BusinessManager.getInstance().businessById(1);
        assertEquals("[Spaghetti Carbonara, Tiramisu]", names(products.promotionListByBusinesses(Arrays.asList(pasta))));
        assertEquals(3, products.promotionListFive().size());
        assertEquals("[Spaghetti Carbonara]", names(products.favoriteList(pasta)));
        assertEquals("Lasagna", products.productById(102).getName());
        assertEquals(null, products.productById(999));
    }

    @Test
    public void fetchedCardsAreListedAndBroadcast() throws Exception {
        logIn("ana@example.com", "secret1");
        addCard("tok_visa_4242");
        List<Intent> heard = new ArrayList<>();
        RuntimeEnvironment.getApplication().registerReceiver(new android.content.BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                heard.add(intent);
            }
        }, new android.content.IntentFilter(Consts.CARD_LIST));
        PaymentManager.getInstalnce().fetchCards();
        TestServer.waitFor(() -> heard.size() == 1);
        List<Card> cards = PaymentManager.getInstalnce().cardList();
        assertEquals(1, cards.size());
        assertEquals("4242", cards.get(0).last());
    }

    @Test
    public void theNetworkReceiverTellsEachChangeOnce() {
        List<String> told = new ArrayList<>();
        NetworkStateReceiver receiver = new NetworkStateReceiver();
        receiver.addListener(new NetworkStateReceiver.NetworkStateReceiverListener() {
            @Override
            public void networkAvailable() {
                told.add("available");
            }

            @Override
            public void networkUnavailable() {
                told.add("unavailable");
            }
        });
        Context context = RuntimeEnvironment.getApplication();
        ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        android.net.NetworkInfo online = connectivity.getActiveNetworkInfo();
        Intent change = new Intent(ConnectivityManager.CONNECTIVITY_ACTION);
        receiver.onReceive(context, change);
        shadowOf(connectivity).setActiveNetworkInfo(null);
        receiver.onReceive(context, change);
        receiver.onReceive(context, change);
        shadowOf(connectivity).setActiveNetworkInfo(online);
        receiver.onReceive(context, change);
        assertEquals("[available, unavailable, available]", told.toString());
    }
}
