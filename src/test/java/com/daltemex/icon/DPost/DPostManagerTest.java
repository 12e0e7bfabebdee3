/*
 * Checks what DPostManager keeps across restarts and how it reports the balance, over HTTP to a
 * DPostStandIn server whose address reaches the manager through the "dpost.url" system property.
 * restart() drops the singleton held in DPostManager's private static field instance, re-reads
 * AppConfig and hooks a counter onto the post-execute callback. awaitEvents() then turns the
 * Robolectric main looper until that counter reaches a running total, so each asynchronous manager
 * call is followed by an awaitEvents with the number of callbacks expected so far.
 */
package com.daltemex.icon.DPost;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.daltemex.icon.core.AppConfig;
import com.sun.net.httpserver.HttpServer;

import java.lang.reflect.Field;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import standin.DPostStandIn;

/**
 * What DPostManager keeps for the next start of the app, against the Internetmarke stand-in (the
 * screens are in DPostJobsTest).
 */
@RunWith(RobolectricTestRunner.class)
public class DPostManagerTest {
    private DPostStandIn standIn;
    private Context context;
    private DPostManager manager;
    /**
     * Callbacks counted since the last restart(); it only changes on the main looper, which
     * awaitEvents runs on the test thread.
     */
    private int events;

    @Before
    public void setUp() throws Exception {
        standIn = new DPostStandIn().start();
        // The balance of 1000 is in cents, as the expected value in the first test shows: before
        // any purchase it reads as 10.00 €.
        standIn.addAccount("anna", "secret", 1000);
        System.setProperty("dpost.url", standIn.getUrl());
        context = RuntimeEnvironment.getApplication();
        manager = restart();
    }

    @After
    public void tearDown() {
        standIn.stop();
    }

    /** A fresh manager over the stored settings, as after an app restart. */
    private DPostManager restart() throws Exception {
        Field instance = DPostManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        // Without clearing the field, getInstance() would return the previous manager with its
        // state still in memory, so the restart would prove nothing about what was stored.
        instance.set(null, null);
        AppConfig.init(context, false);
        events = 0;
        DPostManager fresh = DPostManager.getInstance();
        // Registered before init(), so that callbacks started by init() itself are counted too.
        fresh.setOnPostExecute(() -> events++);
        fresh.init(context);
        return fresh;
    }

    /** Runs the main looper until the post-execute callback has come count times in all. */
    private void awaitEvents(int count) throws InterruptedException {
        long end = System.currentTimeMillis() + 20000;
        // Idling runs the callbacks posted by the manager's background work, and the short sleep
        // gives that work time. The 20 s limit ends a test whose callback never comes, and the
        // final assertEquals also fails when more callbacks came than expected.
        while (events < count && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        }
        assertEquals(count, events);
    }

    /** A stamp that is paid for but cannot be fetched: the balance shows what was taken. */
    @Test
    public void aPaidStampThatCannotBeFetchedStillShowsInTheBalance() throws Exception {
        manager.login("anna", "secret");
        manager.getProductList();
        // Login and the product list each give one callback, so two in all.
        awaitEvents(2);
        // Removes the server's handler for paths under /order/, so the stamp is paid for but
        // fetching it gets no answer from that handler.
        ReflectionHelpers.<HttpServer>getField(standIn, "server").removeContext("/order/");
        manager.setSelectedProdWSID(manager.getNationalProductItems().get(0).getProdWSID());
        DPostSalesProductItem item = manager.getSubProductItems().get(0);
        manager.setSelectedSalesItem(item);
        manager.buyInternetMarke(context, item.getFloatPrice());
        // The purchase gives the third callback in all.
        awaitEvents(3);
        assertFalse(manager.isStampWasBought());
        // For example, a price of 0.85 takes 85 cents: (1000 - 85) / 100 gives 9.15 €.
        assertEquals(String.format("%.2f €", (1000 - Math.round(item.getFloatPrice() * 100)) / 100f), manager.getBalanceFormatted());
    }

    @Test
    public void theAccountAndTheProductListAreKeptForTheNextStartUntilSignOut() throws Exception {
        manager.login("anna", "secret");
        manager.getProductList();
        awaitEvents(2);

        manager = restart();
        // A stored login makes the fresh manager start authenticating by itself.
        assertTrue(manager.isAuthentificating());
        manager.loadCachedSalesProducts(context);
        // The three national products come from the cache, before any network reply.
        assertEquals(3, manager.getNationalProductItems().size());
        awaitEvents(1);
        assertTrue(manager.getIsSignedIn());

        // unlogin() clears the stored account, so after the next restart there is nothing to sign
        // in with.
        manager.unlogin();
        manager = restart();
        assertFalse(manager.isAuthentificating());
        assertFalse(manager.getIsSignedIn());
    }
}
