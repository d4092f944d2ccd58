/*
 * Tests the experiment platform client in four parts: segmentation rules evaluated against a
 * context map, a dependency spec read from an experiment converted out of its protobuf form,
 * spectrum carve membership of cells, and a full IXPClient that fetches a protobuf cache from a
 * PlatformStandInServer and answers assignment requests. context() builds attribute maps from
 * alternating keys and values, and experiment() builds the one experiment layout the tests share.
 * The two assign overloads turn the client's callback API into blocking calls by polling a
 * one-element array until onSuccess has filled it.
 */
package com.intuit.identity.exptplatform;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Application;

import com.intuit.identity.exptplatform.android.client.CacheStateChangeListener;
import com.intuit.identity.exptplatform.android.client.CallbackListener;
import com.intuit.identity.exptplatform.android.client.IXPClient;
import com.intuit.identity.exptplatform.android.client.IXPClientFactory;
import com.intuit.identity.exptplatform.android.client.IXPConfig;
import com.intuit.identity.exptplatform.android.exceptions.IXPClientInitializationException;
import com.intuit.identity.exptplatform.android.filters.AssignmentFilter;
import com.intuit.identity.exptplatform.android.filters.CacheScope;
import com.intuit.identity.exptplatform.android.proto.ConvertEntity;
import com.intuit.identity.exptplatform.android.proto.EntitiesProto;
import com.intuit.identity.exptplatform.android.tracking.ClientInfo;
import com.intuit.identity.exptplatform.antlr.SegmentationRuleParser;
import com.intuit.identity.exptplatform.assignment.dependency.DependencyProcessor;
import com.intuit.identity.exptplatform.assignment.dependency.DependencyTypeEnum;
import com.intuit.identity.exptplatform.assignment.entities.EntityID;
import com.intuit.identity.exptplatform.assignment.entities.EntityIdEntity;
import com.intuit.identity.exptplatform.assignment.entities.SpectrumCarve;
import com.intuit.identity.exptplatform.assignment.entities.Treatment;
import com.intuit.identity.exptplatform.assignment.hash.HashingAlgorithm;
import com.intuit.identity.exptplatform.enums.ConfigEnvironmentEnum;
import com.intuit.identity.exptplatform.segmentation.SegmentationRuleProcessor;
import com.intuit.identity.exptplatform.segmentation.exception.InvalidSegmentationRuleException;
import com.intuit.identity.exptplatform.segmentation.exception.SegmentationRuleEvalException;
import com.intuit.platform.standin.PlatformStandInServer;
import com.intuit.utilities.Waits;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.net.URI;
import java.time.LocalDate;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** Experiment assignment (cache from the config service stand-in, hashing, spectrum carve, rules). */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ExperimentPlatformTest {

    /**
     * Keys are at even indexes with each value right after; e.g. context("x", 2, "y", 4) gives
     * {x=2, y=4}. An odd count throws ArrayIndexOutOfBoundsException and a non-String key throws
     * ClassCastException, while context() gives the empty map the rule tests use for absent
     * attributes.
     */
    private static Map<String, Object> context(Object... keyValues) {
        Map<String, Object> map = new HashMap<>();
        for (int i = 0; i < keyValues.length; i += 2) {
            map.put((String) keyValues[i], keyValues[i + 1]);
        }
        return map;
    }

    private static boolean rule(String rule, Map<String, Object> context) throws Exception {
        return SegmentationRuleProcessor.isSegmentationRuleSatisfied(rule, context);
    }

    @Test
    public void segmentationRules() throws Exception {
        // Pins the numeric token types the parser assigns to these operators; any change to their
        // numbering fails this assertion.
        assertEquals(Arrays.asList(16, 17, 18, 19, 20, 21, 23, 24, 25, 31, 32), Arrays.asList(SegmentationRuleParser.EQ,
                SegmentationRuleParser.NEQ, SegmentationRuleParser.GT, SegmentationRuleParser.LT, SegmentationRuleParser.GTE,
                SegmentationRuleParser.LTE, SegmentationRuleParser.CS_EQ, SegmentationRuleParser.MATCHES,
                SegmentationRuleParser.NOT_MATCHES, SegmentationRuleParser.AFTER, SegmentationRuleParser.BEFORE));
        // The parenthesised | group is evaluated as a whole under &: with x=2, y=4 satisfies it
        // and y=5 does not.
        assertTrue(rule("(x=2 & (y =3 | y =4))", context("x", 2, "y", 4)));
        assertFalse(rule("(x=2 & (y =3 | y =4))", context("x", 2, "y", 5)));
        // = compares strings ignoring case, so "ca" matches CA, while == is case-sensitive and
        // fails.
        assertTrue(rule("country = \"ca\"", context("country", "CA")));
        assertFalse(rule("country == \"ca\"", context("country", "CA")));
        // != is false because the two values are equal when case is ignored.
        assertFalse(rule("country != \"ca\"", context("country", "CA")));
        // A literal may stand on the left, and int literals compare with a Long value: 18 <= 40
        // and 40 < 65.
        assertTrue(rule("18 <= age & age < 65", context("age", 40L)));
        // =~ matches the value against the quoted regular expression.
        assertTrue(rule("email =~ \"[a-z]+@example[.]com\"", context("email", "ann@example.com")));
        // A LocalDate value compares with ISO date strings: 2021-03-01 is after 2020-01-31 and not
        // before 2021-01-01, and ! negates the bracketed test.
        assertTrue(rule("signup AFTER \"2020-01-31\" & !(signup BEFORE \"2021-01-01\")", context("signup", LocalDate.of(2021, 3, 1))));
        // IFNULL(plan) holds when plan is absent; because an absent attribute otherwise throws (as
        // shown below), the right side of | must never be evaluated here.
        assertTrue(rule("IFNULL(plan) | plan = \"pro\"", context()));
        // CURRENT_DAY evaluates to today's day name as DayOfWeek.toString gives it, e.g. MONDAY.
        assertTrue(rule("\"" + LocalDate.now().getDayOfWeek() + "\" = CURRENT_DAY", context()));
        // A rule naming an attribute absent from the context throws SegmentationRuleEvalException
        // rather than returning false.
        try {
            rule("age > 3", context());
            fail("a missing attribute must not evaluate");
        } catch (SegmentationRuleEvalException expected) {
            // refused
        }
        // >> is not an operator, so the rule fails to parse, with
        // InvalidSegmentationRuleException, before any evaluation.
        try {
            rule("age >> 3", context("age", 4));
            fail("a malformed rule must not parse");
        } catch (InvalidSegmentationRuleException expected) {
            // refused
        }
    }

    @Test
    public void dependencySpecificationNamesTypeAndExperiments() {
        // The experiment goes through the protobuf builder and ConvertEntity.fromProtoV2, so the
        // spec text must survive that conversion; spaces inside the parentheses are accepted and
        // the ids come back as Integers 12 and 34.
        DependencyProcessor processor = DependencyProcessor.processDependency(ConvertEntity.fromProtoV2(
                EntitiesProto.CachePrimingObject.newBuilder().addActiveExperiments(experiment(7, "x = 1")
                        .setDependencySpec("EXCLUDE_IF_ANY( 12, 34 )")).build()).getActiveExperiments().get(0));
        assertEquals(DependencyTypeEnum.EXCLUDE_IF_ANY, processor.getDependencyType());
        assertEquals(Arrays.asList(12, 34), processor.getDependentExperiments());
    }

    @Test
    public void spectrumCarveIncludesOnlyReservedCells() {
        // reservedCells is a bit set across longs in which bit i of word i/64 marks cell i: 0b101
        // sets cells 0 and 2 but not 1, and the lowest bit of the second word is cell 64.
        SpectrumCarve carve = SpectrumCarve.builder().id(1).reservedCells(new long[] {0b101L, 1L}).build();
        assertTrue(carve.isCellIncludedInSpectrumCarve(0));
        assertFalse(carve.isCellIncludedInSpectrumCarve(1));
        assertTrue(carve.isCellIncludedInSpectrumCarve(2));
        assertTrue(carve.isCellIncludedInSpectrumCarve(64));
    }

    @Test
    public void clientAssignsByHashedCellFromTheServedCache() throws Exception {
        PlatformStandInServer server = new PlatformStandInServer();
        try {
            // Two words of -1L set all 128 bits, so the carve excludes none of the 100 cells the
            // experiment uses.
            EntitiesProto.CachePrimingObject cache = EntitiesProto.CachePrimingObject.newBuilder()
                    .addActiveExperiments(experiment(101, "province = \"ON\""))
                    .addSpectrumCarves(EntitiesProto.SpectrumCarve.newBuilder().setId(1).addReservedCells(-1L).addReservedCells(-1L))
                    .addHashConfigs(EntitiesProto.HashConfig.newBuilder().setId(1).setAlgorithm("MD5").setSaltForHash("salt")
                            .setDivisor(100).setBusinessUnit("bu"))
                    .build();
            // The cache is served as raw protobuf bytes; later this response is replaced with a
            // 500 so priming fails.
            server.put("/ixp/config/", new PlatformStandInServer.Response(200, "application/x-protobuf", cache.toByteArray()));
            server.respond("/ixp/track/", request -> PlatformStandInServer.Response.json(200, "{}"));
            // With CDN disabled, the cache is expected from /ixp/config/, the only data path given
            // a response here.
            IXPConfig config = IXPConfig.builder()
                    .remoteExperimentDataServiceURI(URI.create(server.url("/ixp/config/")))
                    .remoteTrackingURI(URI.create(server.url("/ixp/track/assignments")))
                    .remoteEventTrackingURI(URI.create(server.url("/ixp/track/events")))
                    .remoteCDNExperimentDataServiceURI(URI.create(server.url("/ixp/cdn/")))
                    .remoteExperimentPersistenceServiceURI(URI.create(server.url("/ixp/pas/")))
                    .enableCDN(false).pollForUpdates(true).pollingInterval(3600).clientInfo(new ClientInfo("test", "1"))
                    .cacheScope(new CacheScope().addBusinessUnit("bu").addApplicationName("app").addCountry("CA"))
                    .environment(ConfigEnvironmentEnum.PRE_PROD).build();
            final IXPClient client = IXPClientFactory.getIXPClient();
            client.init(config, new CacheStateChangeListener() {
                public void onCacheInitialize() { }
                public void onCacheInitializationFailure(Exception e) { }
                public void onCacheRefresh() { }
                public void onCacheRefreshFailure(Exception e) { }
            });
            // The first request the server receives is expected to carry the cache scope, so the
            // business unit appears quoted in its body.
            PlatformStandInServer.Request cacheRequest = Waits.take(server);
            assertTrue(cacheRequest.bodyText(), cacheRequest.bodyText().contains("\"bu\""));

            EntityID user = new EntityIdEntity.Builder().withNs("user").withId("user-42").build();
            // Recomputes the client's cell: the MD5 hash of the user with salt "salt" and hashing
            // constant h101, made positive and taken modulo 100; cells below 50 map to treatment 1
            // and the rest to treatment 2.
            int cell = (int) (Math.abs(HashingAlgorithm.MD5.getHasher().hash(user, "salt", "h101")) % 100);
            assertEquals(cell < 50 ? 1 : 2, assign(client, user, context("province", "ON")).getId());
            // In QC the province rule fails, yet onSuccess still delivers a non-null Treatment,
            // since the wait needs one; its id is negative.
            assertTrue(assign(client, user, context("province", "QC")).getId() < 0);

            // A filter derived through the builder of another leaves that other filter as it was.
            AssignmentFilter usOnly = AssignmentFilter.builder().country("US").build();
            AssignmentFilter withCanada = usOnly.toBuilder().country("CA").build();
            // withCanada matches the experiment's country CA and yields one treatment; usOnly,
            // untouched by toBuilder, yields none.
            assertEquals(1, assign(client, user, withCanada).size());
            assertTrue(assign(client, user, usOnly).isEmpty());

            // Back online while the config service fails: the caches are not primed, so the client stays offline.
            client.goOffline();
            // An empty 500 reply replaces the cache for every later fetch.
            server.put("/ixp/config/", new PlatformStandInServer.Response(500, "text/plain", new byte[0]));
            try {
                client.goOnline();
                fail("going online must fail while the caches cannot be primed");
            } catch (IXPClientInitializationException expected) {
                // refused
            }
            // The failed goOnline leaves the client neither initialized nor online.
            assertFalse(client.isInitialized());
            assertFalse(client.isOnline());
        } finally {
            // Stopping in finally frees the server even when an assertion above fails.
            server.stop();
        }
    }

    /** Experiment in business unit "bu": cells 0-49 get treatment 1 (control), cells 50-99 treatment 2. */
    private static EntitiesProto.Experiment.Builder experiment(int id, String rules) {
        // Cell index n maps to the treatment id at position n: 1 for cells 0-49, 2 for cells
        // 50-99.
        EntitiesProto.TrafficManager.Builder traffic = EntitiesProto.TrafficManager.newBuilder().setId(1).setExperimentId(id);
        for (int cell = 0; cell < 100; cell++) {
            traffic.addCellsToTreatmentList(cell < 50 ? 1 : 2);
        }
        // The time window runs from one minute ago to one hour ahead, so the experiment is active
        // during the test; the hashing constant h plus the id is what the cell calculation in
        // clientAssignsByHashedCellFromTheServedCache uses.
        return EntitiesProto.Experiment.newBuilder().setId(id).setName("banner").setHashingConstant("h" + id)
                .setApplication("app").setBusinessUnit("bu").setCountry("CA").setVersion(1).setSpectrumCarveId(1)
                .setStartTime(System.currentTimeMillis() - 60000).setEndTime(System.currentTimeMillis() + 3600000)
                .setExperimentStatus("RUNNING").setExperimentType("DEFAULT").setTrafficManager(traffic)
                .setSegmentationProfile(EntitiesProto.SegmentationProfile.newBuilder().setId(1).setRules(rules))
                .addTreatments(EntitiesProto.Treatment.newBuilder().setId(1).setTreatmentName("control").setExperimentId(id).setControl(true))
                .addTreatments(EntitiesProto.Treatment.newBuilder().setId(2).setTreatmentName("new-banner").setExperimentId(id));
    }

    /**
     * Asks for every experiment of business unit bu that passes the filter; the context is always
     * province ON, so the result depends only on the filter.
     */
    private static List<Treatment> assign(IXPClient client, EntityID user, AssignmentFilter filter) throws Exception {
        @SuppressWarnings("unchecked")
        final List<Treatment>[] result = new List[1];
        client.getAssignment("bu", user, context("province", "ON"), filter, new CallbackListener<List<Treatment>>() {
            @Override
            public void onSuccess(List<Treatment> treatments) {
                result[0] = treatments;
            }
        });
        // Returns once onSuccess has stored a non-null list.
        Waits.until("the assignments", () -> result[0] != null);
        return result[0];
    }

    private static Treatment assign(IXPClient client, EntityID user, Map<String, Object> context) throws Exception {
        final Treatment[] result = new Treatment[1];
        // Asks for experiment 101 alone with the caller's context, so the province decides between
        // a real treatment and a negative id.
        client.getAssignment(101, user, context, new CallbackListener<Treatment>() {
            @Override
            public void onSuccess(Treatment treatment) {
                result[0] = treatment;
            }
        });
        Waits.until("the assignment", () -> result[0] != null);
        return result[0];
    }
}
