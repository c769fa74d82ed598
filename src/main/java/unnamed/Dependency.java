/*
 * Lets a task record what it waits on and report whether all of it is done.
 */
package unnamed;

import java.util.Collection;

/**
 * Task that may only run after the tasks it depends on.
 */
public interface Dependency<T> {

    void addDependency(T dependency);

    Collection<T> getDependencies();

    boolean areDependenciesMet();
}
