package org.ow2.jonas.shell.internal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

/**
 * Tests the prompt provider.
 */
public class JOnASPromptProviderTest {

    /**
     * A plain instance has no prompt before start() and the user and server names after it.
     */
    @Test
    public void buildsPromptAtStart() {
        System.setProperty("jonas.name", "node1");
        JOnASPromptProvider provider = new JOnASPromptProvider();
        assertNull(provider.getPrompt(null));
        provider.start();
        assertEquals(System.getProperty("user.name") + "@node1$ ", provider.getPrompt(null));
        assertNull(provider.getComponentInstance());
    }
}
