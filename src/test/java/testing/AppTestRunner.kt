/*
 * Gives Robolectric a test environment that installs the manifest's content providers and resets
 * App Startup before each application is set up, so every test's app starts with its initializers
 * run afresh.
 */
package testing

import androidx.startup.AppInitializer
import javax.inject.Inject
import org.robolectric.manifest.AndroidManifest
import org.robolectric.pluginapi.config.ConfigurationStrategy.Configuration
import javax.inject.Named
import org.robolectric.RobolectricTestRunner
import org.robolectric.android.internal.AndroidTestEnvironment
import org.robolectric.internal.AndroidSandbox
import org.robolectric.internal.ShadowProvider
import org.robolectric.pluginapi.Sdk
import org.robolectric.pluginapi.TestEnvironmentLifecyclePlugin

/**
 * Robolectric as a device starts the app: the manifest's content providers (App Startup's among
 * them) are created before the application's onCreate, and each test's app starts afresh.
 */
class AppTestRunner(testClass: Class<*>) : RobolectricTestRunner(
    testClass,
    defaultInjector().bind(
        AndroidSandbox.TestEnvironmentSpec::class.java,
        AndroidSandbox.TestEnvironmentSpec(ProviderTestEnvironment::class.java)
    ).build()
)

class ProviderTestEnvironment @Inject constructor(
    @Named("runtimeSdk") runtimeSdk: Sdk,
    @Named("compileSdk") compileSdk: Sdk,
    shadowProviders: Array<ShadowProvider>,
    lifecyclePlugins: Array<TestEnvironmentLifecyclePlugin>
) : AndroidTestEnvironment(runtimeSdk, compileSdk, shadowProviders, lifecyclePlugins) {
    init {
        // Without this, Robolectric creates no content providers, so App Startup's provider and
        // its initializers would never run.
        setInstallContentProviders(true)
    }

    override fun setUpApplicationState(tmpDirName: String, configuration: Configuration, appManifest: AndroidManifest) {
        // Clears App Startup's static instance before the new application is set up, so each
        // test's app runs its initializers instead of reusing the instance kept from an earlier
        // app.
        AppInitializer::class.java.getDeclaredField("sInstance").apply { isAccessible = true }.set(null, null)
        super.setUpApplicationState(tmpDirName, configuration, appManifest)
    }
}
