/*
 * Supplies a shell prompt of the form user@server$, which start() builds and getPrompt returns.
 * Each read or write of the prompt field, and each call to start or getPrompt, goes through the
 * instance manager only when that manager registered the field or method; otherwise the plain body
 * runs directly. The managed flags are set only in setInstanceManager, so an object built with the
 * public no-argument constructor runs entirely unmanaged, and getPrompt returns null until start
 * has run.
 */
package org.ow2.jonas.shell.internal;

import java.util.Set;

import org.apache.felix.ipojo.ComponentInstance;
import org.apache.felix.ipojo.InstanceManager;
import org.apache.felix.ipojo.Pojo;
import org.apache.felix.service.command.CommandSession;
import org.ow2.shelbie.core.IPromptProvider;

public class JOnASPromptProvider implements IPromptProvider, Pojo {
    /**
     * Stays null for the no-argument constructor; every use below is guarded by a managed flag,
     * which then stays false.
     */
    private InstanceManager instanceManager;

    /**
     * Field Interceptor for prompt:java.lang.String
     */
    private boolean promptManaged;

    /**
     * Field Interceptor accessor for prompt:java.lang.String
     */
    String readPrompt() {
        // When managed, the value comes from the manager's onGet, so the local field may not hold
        // the current prompt.
        if (!promptManaged) { return prompt; }
            return (String) instanceManager.onGet(this, "prompt");
    }

    /**
     * Field Interceptor accessor for prompt:java.lang.String
     */
    void writePrompt(String prompt) {
        // A managed write goes only to onSet and leaves the local field untouched.
        if (!promptManaged) { this.prompt = prompt; }
            else { instanceManager.onSet(this, "prompt", prompt); }
    }

    /**
     * Field Interceptor for prompt:java.lang.String
     */
    private String prompt;

    /**
     * Method Interceptor for start()
     */
    private boolean startManaged;

    /**
     * Method Interceptor for getPrompt(org.apache.felix.service.command.CommandSession)
     */
    private boolean getPromptManaged;

    /**
     * JOnASPromptProvider constructor
     */
    public JOnASPromptProvider() {
        // Passing null makes setInstanceManager return early, so every managed flag stays false.
        this(null);
    }

    /**
     * JOnASPromptProvider constructor
     */
    private JOnASPromptProvider(InstanceManager manager) {
        this.setInstanceManager(manager);
    }

    /**
     * Method Interceptor for start()
     */
    public void start() {
        if (!startManaged) {
            doStart();
        } else {
            try {
                // The order is onEntry, then the body, then onExit with a null result. On any
                // throwable, onError is called and the same error is rethrown, so onExit is
                // skipped.
                instanceManager.onEntry(this, "start", new Object[0]);
                doStart();
                instanceManager.onExit(this, "start", null);
            } catch (Throwable error) {
                instanceManager.onError(this, "start", error);
                throw error;
            }
        }
    }

    /**
     * Body of start(): builds the prompt from the user name and the server name.
     */
    private void doStart() {
        // With user.name "admin" and jonas.name unset, this gives "admin@jonas$ ".
        writePrompt(System.getProperty("user.name") + "@"
            + System.getProperty("jonas.name", "jonas") + "$ ");
    }

    /**
     * Method Interceptor for getPrompt(org.apache.felix.service.command.CommandSession)
     */
    public String getPrompt(CommandSession session) {
        if (!getPromptManaged) {
            return doGetPrompt(session);
        } else {
            try {
                // This key must match the string checked in setInstanceManager, or the call is
                // never treated as managed.
                instanceManager.onEntry(this, "getPrompt$org_apache_felix_service_command_CommandSession", new Object[] { session });
                String result = doGetPrompt(session);
                instanceManager.onExit(this, "getPrompt$org_apache_felix_service_command_CommandSession", result);
                return result;
            } catch (Throwable error) {
                instanceManager.onError(this, "getPrompt$org_apache_felix_service_command_CommandSession", error);
                throw error;
            }
        }
    }

    /**
     * Body of getPrompt(org.apache.felix.service.command.CommandSession)
     */
    private String doGetPrompt(CommandSession session) {
        // Reading through readPrompt lets a managed field value take precedence.
        return readPrompt();
    }

    /**
     * Binds the instance manager and records which fields and methods it intercepts.
     */
    private void setInstanceManager(InstanceManager manager) {
        if (manager == null) { return; }
        instanceManager = manager;
        Set registredFields = instanceManager.getRegistredFields();
        // A null set is treated as registering nothing.
        if (registredFields != null && registredFields.contains("prompt")) {
            promptManaged = true;
        }
        Set registredMethods = instanceManager.getRegistredMethods();
        if (registredMethods != null) {
            if (registredMethods.contains("start")) {
                startManaged = true;
            }
            if (registredMethods.contains("getPrompt$org_apache_felix_service_command_CommandSession")) {
                getPromptManaged = true;
            }
        }
    }

    /**
     * Returns the component instance managing this object.
     */
    public ComponentInstance getComponentInstance() {
        // Returns null when no manager was bound.
        return instanceManager;
    }
}
