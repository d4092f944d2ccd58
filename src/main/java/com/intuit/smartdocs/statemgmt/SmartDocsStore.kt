/*
 * Holds one process-wide Redux store of widget states, built from rootReducer and an empty
 * SmartDocsState, behind companion-object functions. Callers read a widget through state, which
 * first compares the widget's age with its statePurgeTimeSecs input prop and dispatches a
 * ResetUpdateStatusStore action when the state is older. dispatch and subscribe pass straight
 * through to the store, and resetStore swaps in a fresh one.
 */
package com.intuit.smartdocs.statemgmt

import org.reduxkotlin.createStore

class SmartDocsStore {

    companion object {

        private var unsubscribe: (() -> Unit)? = null
        private var store = createStore(::rootReducer, SmartDocsState())
        fun state(widgetId: String): WidgetState? {

            if (
                SmartDocsStore.store.state.stateMap[widgetId] != null
            ) {
                if (SmartDocsStore.store.state.stateMap[widgetId]?.inputProps?.get("statePurgeTimeSecs") != null) {
                    // Converts seconds to milliseconds, so a statePurgeTimeSecs of 30 gives 30000;
                    // any value that is not an Int makes the cast throw.
                    val statePurgeMS =
                        SmartDocsStore.store.state.stateMap[widgetId]?.inputProps?.get("statePurgeTimeSecs")!! as Int * 1000

                    if ((System.currentTimeMillis() - SmartDocsStore.store.state.stateMap[widgetId]!!.creationDate) > statePurgeMS) {
                        //    Reset the widget's state once it is older than statePurgeTimeSecs
                        dispatch(ResetUpdateStatusStore(widgetId))
                    }
                }

            }
            // The map is read again after any dispatch, so the caller gets the state the reducer
            // produced.
            return store.state.stateMap[widgetId]

        }

        fun dispatch(action: Any) {
            store.dispatch(action)
        }

        fun subscribe(subscribeCallBack: () -> Unit) {
            // Only the latest subscription's handle is kept; each call overwrites the previous
            // one.
            unsubscribe = (store.subscribe(subscribeCallBack)) as (() -> Unit)
        }

        fun unSubscribe() {
            if (unsubscribe != null) {
                unsubscribe!!.invoke()
            }
        }

        fun resetStore() {
            // Subscriptions made before this call stay attached to the replaced store.
            store = createStore(::rootReducer, SmartDocsState())
        }

        fun getFirstKey(): String {

          // first() throws NoSuchElementException when the map holds no widget.
          return SmartDocsStore.store.state.stateMap.keys.first()

        }
    }
}
