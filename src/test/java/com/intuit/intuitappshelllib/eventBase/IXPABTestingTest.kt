package com.intuit.intuitappshelllib.eventBase

import android.app.Application
import com.intuit.appshellwidgetinterface.abtestdelegate.AssignmentID
import com.intuit.appshellwidgetinterface.abtestdelegate.AssignmentResult
import com.intuit.appshellwidgetinterface.abtestdelegate.FilterCriteria
import com.intuit.appshellwidgetinterface.abtestdelegate.IXPExperimentBatchFilter
import com.intuit.appshellwidgetinterface.abtestdelegate.IXPExperimentIdFilter
import com.intuit.appshellwidgetinterface.appshellerror.AppShellError
import com.intuit.appshellwidgetinterface.callbacks.ICompletionCallback
import com.intuit.identity.exptplatform.android.client.IXPConfig
import com.intuit.identity.exptplatform.android.filters.CacheScope
import com.intuit.identity.exptplatform.android.proto.EntitiesProto
import com.intuit.identity.exptplatform.android.tracking.ClientInfo
import com.intuit.identity.exptplatform.assignment.entities.EntityIdEntity
import com.intuit.identity.exptplatform.assignment.hash.HashingAlgorithm
import com.intuit.identity.exptplatform.enums.ConfigEnvironmentEnum
import com.intuit.intuitappshelllib.AppSandbox
import com.intuit.intuitappshelllib.AppShellErrorCodes
import com.intuit.intuitappshelllib.appConfig
import com.intuit.intuitappshelllib.config.ConfigManager
import com.intuit.platform.standin.PlatformStandInServer
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import java.net.URI

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class IXPABTestingTest {
    private val app: Application = RuntimeEnvironment.getApplication()

    /** Experiment 101 of business unit "bu": cells 0-49 get "control", 50-99 "new-banner". */
    private fun cache() = EntitiesProto.CachePrimingObject.newBuilder().addActiveExperiments(
        EntitiesProto.Experiment.newBuilder().setId(101).setName("banner").setHashingConstant("h101")
            .setApplication("app").setBusinessUnit("bu").setCountry("CA").setVersion(1).setSpectrumCarveId(1)
            .setStartTime(System.currentTimeMillis() - 60000).setEndTime(System.currentTimeMillis() + 3600000)
            .setExperimentStatus("RUNNING").setExperimentType("DEFAULT")
            .setTrafficManager(EntitiesProto.TrafficManager.newBuilder().setId(1).setExperimentId(101)
                .addAllCellsToTreatmentList((0 until 100).map { if (it < 50) 1 else 2 }))
            .setSegmentationProfile(EntitiesProto.SegmentationProfile.newBuilder().setId(1).setRules("province = \"ON\""))
            .addTreatments(EntitiesProto.Treatment.newBuilder().setId(1).setTreatmentName("control").setExperimentId(101).setControl(true))
            .addTreatments(EntitiesProto.Treatment.newBuilder().setId(2).setTreatmentName("new-banner").setExperimentId(101)))
        .addSpectrumCarves(EntitiesProto.SpectrumCarve.newBuilder().setId(1).addReservedCells(-1L).addReservedCells(-1L))
        .addHashConfigs(EntitiesProto.HashConfig.newBuilder().setId(1).setAlgorithm("MD5").setSaltForHash("salt").setDivisor(100).setBusinessUnit("bu"))
        .build()

    @Test
    fun goesOnlineAndAssignsFromTheExperimentService() {
        val server = PlatformStandInServer()
        // The config path answers with cache() serialized as protobuf bytes. The tracking path
        // accepts any request with an empty JSON object.
        server.put("/ixp/config/", PlatformStandInServer.Response(200, "application/x-protobuf", cache().toByteArray()))
        server.respond("/ixp/track/") { PlatformStandInServer.Response.json(200, "{}") }
        val config = IXPConfig.builder()
            .remoteExperimentDataServiceURI(URI.create(server.url("/ixp/config/")))
            .remoteTrackingURI(URI.create(server.url("/ixp/track/assignments")))
            .remoteEventTrackingURI(URI.create(server.url("/ixp/track/events")))
            .remoteCDNExperimentDataServiceURI(URI.create(server.url("/ixp/cdn/")))
            .remoteExperimentPersistenceServiceURI(URI.create(server.url("/ixp/pas/")))
            .enableCDN(false).pollForUpdates(true).pollingInterval(3600).clientInfo(ClientInfo("test", "1"))
            .cacheScope(CacheScope().addBusinessUnit("bu").addApplicationName("app").addCountry("CA"))
            .environment(ConfigEnvironmentEnum.PRE_PROD).build()
        ConfigManager.getInstance().initConfig(appConfig(app))
        // The application, business unit and country lists mirror the cache scope and the
        // experiment in cache().
        val delegate = IXPABTestingDelegate(true, listOf("app"), listOf("bu"), listOf("CA"), AppSandbox(), config)
        try {
            var online: String? = null
            // await blocks inside runBlocking until goOnline completes. A failure is turned into
            // an AssertionError thrown from the callback.
            runBlocking { delegate.goOnline(object : ICompletionCallback<String> {
                override fun onSuccess(result: String?) { online = result }
                override fun onFailure(error: AppShellError) { throw AssertionError(error.toString()) }
            }).await() }
            assertEquals("IXPClient initiated successfully", online)

            // The id given here is the entity id that gets hashed into a cell.
            val user = object : AssignmentID { override var id = "user-42" }
            // The expected cell comes from the inputs in cache(): MD5 with salt 'salt' and the
            // experiment's hashing constant, then the absolute value modulo the divisor 100. For
            // example, a hash of -1234 gives 1234 % 100 = 34, a cell below 50, so the treatment is
            // control; cells 50 to 99 get new-banner.
            val cell = Math.abs(HashingAlgorithm.MD5.hasher.hash(EntityIdEntity.Builder().withId("user-42").build(), "salt", "h101")) % 100
            val result: AssignmentResult = runBlocking {
                // Province ON satisfies the experiment's segmentation rule, so the user is
                // eligible for experiment 101.
                delegate.getSynchronousAssignment(user, IXPExperimentIdFilter(101, mapOf("province" to "ON")))
            }
            assertEquals(101, result.experimentId)
            assertEquals(if (cell < 50) "control" else "new-banner", result.treatmentName)

            // A single assignment needs an experiment id filter.
            var error: AppShellError? = null
            // The failure must arrive synchronously through onFailure, because error is read right
            // after the call instead of being thrown.
            delegate.getAssignment(user, IXPExperimentBatchFilter("bu", filter = FilterCriteria()), object : ICompletionCallback<AssignmentResult> {
                override fun onSuccess(result: AssignmentResult?) {}
                override fun onFailure(e: AppShellError) { error = e }
            })
            assertEquals(AppShellErrorCodes.AppShellErrorCode.ABTestingFailedAssignments.value, error!!.mErrorCode)
        } finally {
            server.stop()
        }
    }
}
