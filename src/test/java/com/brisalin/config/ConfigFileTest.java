/*
 * Checks how ConfigDaoImpl saves a configuration document and reads back only the section under
 * "android" and this package's key. It also checks how UrlUtil.validateHost uses that section's
 * trustedDomains, and that the config manager can fetch the file from TestServer. The SECTION
 * constant is wrapped under different platform and package keys to show that any other key gives
 * null. A saved configuration stays in place within a test, so the host test asserts its rejection
 * before saving.
 */
package com.brisalin.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.brisalin.manager.init.InitManagerImpl;
import com.brisalin.util.UrlUtil;

import java.util.concurrent.atomic.AtomicBoolean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.TestServer;

@RunWith(RobolectricTestRunner.class)
public class ConfigFileTest {
    /**
     * One package section with recommended version 60, forced version 50, two trusted domains (one
     * with a leading dot), empty login and sign-up URLs, and three flags.
     */
    private static final String SECTION = "{\"app_update_data\":{\"recomended\":{\"msg\":\"Nueva versión\",\"version\":\"60\"},"
            + "\"forced\":{\"msg\":\"Actualiza\",\"version\":\"50\"}},\"trustedDomains\":[\"movies-api.example\",\".films.example\"],"
            + "\"loginUrl\":\"\",\"signUpUrl\":\"\",\"jwplayerEnabled\":false,\"evalTimeEnabled\":true,\"signingApiEnabled\":true}";

    @Test
    public void savedFileIsReadBackFromThisPackageSection() {
        // The timestamp given here is the one that getStoredTimeStamp returns afterwards.
        ConfigDaoImpl.INSTANCE.save("{\"android\":{\"com.brisalin.royalFilms\":" + SECTION + "}}", 1234L);

        Config config = ConfigDaoImpl.INSTANCE.getConfigFile();
        assertEquals("50", config.getApp_update_data().getForced().getVersion());
        assertEquals("Nueva versión", config.getApp_update_data().getRecomended().getMsg());
        assertTrue(config.getEvalTimeEnabled());
        assertEquals(1234L, ConfigDaoImpl.INSTANCE.getStoredTimeStamp());
    }

    @Test
    public void missingSectionGivesNull() {
        ConfigDaoImpl.INSTANCE.save("{\"android\":{\"com.other.app\":" + SECTION + "}}", 1L);
        // A section stored under another package id is not found.
        assertNull(ConfigDaoImpl.INSTANCE.getConfigFile());

        // A document with no "android" object at all also gives null.
        ConfigDaoImpl.INSTANCE.save("{\"ios\":{}}", 1L);
        assertNull(ConfigDaoImpl.INSTANCE.getConfigFile());
    }

    @Test
    public void validateHostAcceptsOnlyTrustedDomains() {
        // Before any save in this test no trusted domain matches, so even a subdomain of a domain
        // listed later is refused.
        assertFalse(UrlUtil.INSTANCE.validateHost("https://rest.movies-api.example/x"));

        ConfigDaoImpl.INSTANCE.save("{\"android\":{\"com.brisalin.royalFilms\":" + SECTION + "}}", 1L);

        assertTrue(UrlUtil.INSTANCE.validateHost("https://movies-api.example/a"));
        // A subdomain of "movies-api.example" is accepted although that entry has no leading dot.
        assertTrue(UrlUtil.INSTANCE.validateHost("https://rest.movies-api.example/a"));
        assertTrue(UrlUtil.INSTANCE.validateHost("https://api.films.example/a"));
        // Sharing the trailing text without a dot boundary is not enough: "evilmovies-api.example"
        // is refused.
        assertFalse(UrlUtil.INSTANCE.validateHost("https://evilmovies-api.example/a"));
        assertFalse(UrlUtil.INSTANCE.validateHost("https://other.example/a"));
    }

    @Test
    public void configFileIsSynchronizedFromTheServer() {
        TestServer.start();
        AtomicBoolean done = new AtomicBoolean();

        // AtomicBoolean lets the lambda set the flag that the await condition reads; the lambda
        // returns null because its callback type requires a value.
        InitManagerImpl.INSTANCE.getConfigManager().synchronizeConfigFile(RuntimeEnvironment.getApplication(), () -> {
            done.set(true);
            return null;
        });
        TestServer.await(done::get);

        Config config = ConfigDaoImpl.INSTANCE.getConfigFile();
        assertEquals("50", config.getApp_update_data().getForced().getVersion());
        // The server's list holds "films.example" without the leading dot that SECTION used, and
        // subdomains are still accepted.
        assertTrue(config.getTrustedDomains().contains("films.example"));
        assertTrue(UrlUtil.INSTANCE.validateHost("https://api.films.example/pub/billboard"));
    }
}
