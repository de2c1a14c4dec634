/*
 * Starts an embedded Felix framework, installs and starts iPOJO and the built jonas-shell bundle,
 * then waits for an IPromptProvider service. It prints that service's instance.name property and
 * the prompt it returns for a Gogo session. The framework is stopped even when a step fails.
 */
package org.ow2.jonas.shell.internal;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.apache.felix.framework.Felix;
import org.apache.felix.gogo.runtime.CommandProcessorImpl;
import org.apache.felix.gogo.runtime.threadio.ThreadIOImpl;
import org.apache.felix.ipojo.InstanceManager;
import org.apache.felix.service.command.CommandSession;
import org.osgi.framework.BundleContext;
import org.osgi.framework.Constants;
import org.osgi.util.tracker.ServiceTracker;
import org.ow2.shelbie.core.IPromptProvider;

/**
 * Stand-in for the console: starts the bundle in Felix with iPOJO and asks its service for the
 * prompt, as the console does before each command.
 */
public class PromptExample {

    /**
     * Prints the iPOJO instance's name and its prompt.
     */
    public static void main(String[] args) throws Exception {
        Map<String, String> config = new HashMap<>();
        config.put(Constants.FRAMEWORK_STORAGE, "target/felix-cache");
        // Cleans target/felix-cache when the framework is first initialized, so bundles left by an
        // earlier run are not reused.
        config.put(Constants.FRAMEWORK_STORAGE_CLEAN, Constants.FRAMEWORK_STORAGE_CLEAN_ONFIRSTINIT);
        // The system bundle exports these packages from the classpath, so the installed bundles
        // can resolve their imports of them.
        config.put(Constants.FRAMEWORK_SYSTEMPACKAGES_EXTRA, "org.osgi.service.cm;version=1.6,"
            + "org.osgi.service.log;version=1.4,org.apache.felix.service.command;version=1.0,"
            + "org.ow2.shelbie.core;version=1.0");
        config.put("felix.resolver.parallelism", "1");
        Felix framework = new Felix(config);
        framework.start();
        try {
            BundleContext context = framework.getBundleContext();
            // Installs iPOJO from the classpath jar that contains InstanceManager.
            context.installBundle(InstanceManager.class.getProtectionDomain().getCodeSource()
                .getLocation().toString()).start();
            // Needs target/jonas-shell.jar to have been built beforehand.
            context.installBundle(new File("target/jonas-shell.jar").toURI().toString()).start();
            ServiceTracker<IPromptProvider, IPromptProvider> tracker =
                new ServiceTracker<>(context, IPromptProvider.class, null);
            tracker.open();
            // Blocks for up to 10000 ms and returns null if no provider appears in that time.
            IPromptProvider provider = tracker.waitForService(10000);
            // Gives getPrompt a real Gogo session rather than null.
            CommandSession session = new CommandProcessorImpl(new ThreadIOImpl())
                .createSession(System.in, System.out, System.err);
            System.out.println("Instance: " + tracker.getServiceReference().getProperty("instance.name"));
            System.out.println("Prompt: \"" + provider.getPrompt(session) + "\"");
        } finally {
            framework.stop();
        }
        // Waits up to 10000 ms for the shutdown started in finally to complete.
        framework.waitForStop(10000);
    }
}
