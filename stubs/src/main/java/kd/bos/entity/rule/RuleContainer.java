// Stand-in of the form platform: the form service that runs a form's rules on an event.
package kd.bos.entity.rule;

public interface RuleContainer<T> {

    void raise(RaiseEventSource source, T context);
}
