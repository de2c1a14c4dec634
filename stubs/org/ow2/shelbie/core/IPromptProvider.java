// Stand-in for the console library's interface: only the member that the prompt provider implements.
package org.ow2.shelbie.core;

import org.apache.felix.service.command.CommandSession;

/**
 * Gives the prompt that the console shows before each command.
 */
public interface IPromptProvider {

    /**
     * Returns the prompt for the given console session.
     */
    String getPrompt(CommandSession session);
}
