package za.velretro.com.statemachine;

/**
 * Unnamed state. Used as the source of a transition it stands for every state of the machine.
 */
public class GenericState extends BaseState {

    public GenericState(StateMachine stateMachine) {
        // Every instance has this name; as a transition source only its type counts, not which
        // instance it is.
        super("GenericState", stateMachine);
    }
}
