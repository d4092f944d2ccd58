// Stand-in for redux-kotlin (documents part): a tiny working store with the members the code calls.
package org.reduxkotlin

typealias Reducer<State> = (State, Any) -> State
typealias StoreSubscriber = () -> Unit
typealias StoreSubscription = () -> Unit

interface Store<State> {
    val state: State
    fun dispatch(action: Any): Any
    fun subscribe(subscriber: StoreSubscriber): StoreSubscription
}

/**
 * A store that runs each dispatched action through the reducer and then tells every subscriber.
 */
fun <State> createStore(reducer: Reducer<State>, preloadedState: State): Store<State> = object : Store<State> {
    private val subscribers = java.util.concurrent.CopyOnWriteArrayList<StoreSubscriber>()

    // Unlike redux-kotlin, the reducer does not run at creation; state starts as preloadedState.
    @Volatile
    override var state: State = preloadedState
        private set

    override fun dispatch(action: Any): Any {
        synchronized(this) {
            state = reducer(state, action)
        }
        subscribers.forEach { it() }
        return action
    }

    override fun subscribe(subscriber: StoreSubscriber): StoreSubscription {
        subscribers.add(subscriber)
        return { subscribers.remove(subscriber) }
    }
}
