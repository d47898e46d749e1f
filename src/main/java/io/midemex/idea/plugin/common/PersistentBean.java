/*
 * Keeps one state object for the IntelliJ persistence framework. The subclass builds a default the
 * first time the state is read, and loading a null state is ignored.
 */
package io.midemex.idea.plugin.common;

import com.intellij.openapi.components.PersistentStateComponent;

import org.jetbrains.annotations.Nullable;

public abstract class PersistentBean<T> implements PersistentStateComponent<T> {

  private T state;

  @Override
  @Nullable
  public T getState() {
    if (state == null) {
      state = createState();
    }
    return state;
  }

  protected abstract T createState();

  @Override
  public void loadState(T state) {
    if (state != null) {
      this.state = state;
    }
  }

}
