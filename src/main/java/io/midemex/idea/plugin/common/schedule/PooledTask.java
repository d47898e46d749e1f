/*
 * Base for runnables that execute hands to the IDE's pooled background threads.
 */
package io.midemex.idea.plugin.common.schedule;

import com.intellij.openapi.application.ApplicationManager;

public abstract class PooledTask implements Runnable {

  public void execute() {
    ApplicationManager.getApplication().executeOnPooledThread(this);
  }

}
