/*
 * Checks JOnASPromptProvider in two ways: as a plain object, and as an instance bound to a mocked
 * iPOJO InstanceManager. Both tests set jonas.name before building the provider, so the prompt
 * built by start() matches PROMPT. The second test checks the order of the manager callbacks
 * around start(), then shows that getPrompt reads the field through onGet and reports either its
 * result or its exception back to the manager.
 */
package org.ow2.jonas.shell.internal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.mockito.ArgumentMatchers.any;
import static org.mockito.ArgumentMatchers.eq;
import static org.mockito.Mockito.inOrder;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.verify;
import static org.mockito.Mockito.when;

import java.lang.reflect.Constructor;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;

import org.apache.felix.ipojo.InstanceManager;
import org.apache.felix.ipojo.parser.MethodMetadata;
import org.apache.felix.service.command.CommandSession;
import org.junit.Test;
import org.mockito.InOrder;

/**
 * Tests the prompt provider.
 */
public class JOnASPromptProviderTest {

    /**
     * Computed once when the class loads, so it only matches if each test sets jonas.name to node1
     * before calling start().
     */
    private static final String PROMPT = System.getProperty("user.name") + "@node1$ ";

    /**
     * A plain instance has no prompt before start() and the user and server names after it.
     */
    @Test
    public void buildsPromptAtStart() {
        // Set before start(), since the expected prompt after start() carries this server name.
        System.setProperty("jonas.name", "node1");
        JOnASPromptProvider provider = new JOnASPromptProvider();
        assertNull(provider.getPrompt(null));
        provider.start();
        assertEquals(PROMPT, provider.getPrompt(null));
        // Without a manager, the provider reports no component instance.
        assertNull(provider.getComponentInstance());
    }

    /**
     * Built as iPOJO builds it, the prompt and both methods go through the instance manager.
     */
    @Test
    public void goesThroughInstanceManager() throws Exception {
        System.setProperty("jonas.name", "node1");
        // getPrompt is registered under this signature-based id, while start is registered by its
        // plain name, so the callbacks are verified under these exact strings.
        String id = MethodMetadata.computeMethodId(
            JOnASPromptProvider.class.getMethod("getPrompt", CommandSession.class));
        InstanceManager manager = mock(InstanceManager.class);
        // Registering the field routes its writes through onSet and its reads through onGet.
        when(manager.getRegistredFields()).thenReturn(Collections.singleton("prompt"));
        when(manager.getRegistredMethods()).thenReturn(new HashSet<>(Arrays.asList("start", id)));
        Constructor<JOnASPromptProvider> constructor =
            JOnASPromptProvider.class.getDeclaredConstructor(InstanceManager.class);
        // The manager-taking constructor is not public, so reflection is needed to reach it.
        constructor.setAccessible(true);
        JOnASPromptProvider provider = constructor.newInstance(manager);
        assertSame(manager, provider.getComponentInstance());

        provider.start();
        InOrder order = inOrder(manager);
        // start() has no arguments, so the argument array is matched with any().
        order.verify(manager).onEntry(eq(provider), eq("start"), any());
        order.verify(manager).onSet(provider, "prompt", PROMPT);
        order.verify(manager).onExit(provider, "start", null);

        // The mock's value, not the field set in start(), comes back, which proves that the read
        // goes through the manager.
        when(manager.onGet(provider, "prompt")).thenReturn("managed$ ");
        assertEquals("managed$ ", provider.getPrompt(null));
        verify(manager).onExit(provider, id, "managed$ ");

        RuntimeException failure = new IllegalStateException();
        // The same exception object must reach the caller and be passed to onError under the
        // getPrompt id.
        when(manager.onGet(provider, "prompt")).thenThrow(failure);
        assertSame(failure, assertThrows(IllegalStateException.class, () -> provider.getPrompt(null)));
        verify(manager).onError(provider, id, failure);
    }
}
