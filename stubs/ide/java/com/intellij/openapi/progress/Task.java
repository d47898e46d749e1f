// IDE stand-in: plain replacement of the IntelliJ Platform's Task, only the members this plug-in calls.
package com.intellij.openapi.progress;

import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.project.Project;

public abstract class Task {
    private final Project project;
    private final String title;

    protected Task(Project project, String title) {
        this.project = project;
        this.title = title;
    }

    public Project getProject() {
        return project;
    }

    public String getTitle() {
        return title;
    }

    public abstract void run(ProgressIndicator indicator);

    public void onSuccess() {
    }

    public void onCancel() {
    }

    public void onThrowable(Throwable error) {
        Logger.getInstance(Task.class).error(error);
    }

    public void onFinished() {
    }

    public void queue() {
        ProgressManager.getInstance().run(this);
    }

    public abstract static class Backgroundable extends Task {
        public Backgroundable(Project project, String title) {
            super(project, title);
        }

        /**
         * canBeCancelled is ignored in this stub, since it shows no progress UI to cancel from.
         */
        public Backgroundable(Project project, String title, boolean canBeCancelled) {
            super(project, title);
        }
    }
}
