// Page side of the JS bridge: messages go to native through JSBridge.msgToNative, replies come
// back through MobileShell.completePromise; native asks the page for promises through
// MobileShell.callPromiseFunction.
(function (root) {
  var pending = {};
  var nextId = 0;

  function sendMessage(category, command, payload, context) {
    return new Promise(function (resolve, reject) {
      var callbackID = 'cb' + (nextId++);
      pending[callbackID] = { resolve: resolve, reject: reject };
      root.JSBridge.msgToNative(JSON.stringify({
        category: category,
        command: command,
        payload: payload || {},
        context: context || {},
        callbackID: callbackID
      }));
    });
  }

  function completePromise(response) {
    var callback = pending[response.callbackID];
    if (!callback) {
      return;
    }
    delete pending[response.callbackID];
    if (response.verb === 'resolve') {
      callback.resolve(response.payload);
    } else {
      callback.reject(response.payload);
    }
  }

  function callPromiseFunction(request) {
    var id = request.promiseCallbackID;
    var answer = function (command, payload) {
      sendMessage('promise', command, payload);
    };
    try {
      Promise.resolve(eval(request.functionCallStr)).then(function (result) {
        answer('resolve', { promiseCallbackID: id, result: result });
      }, function (reason) {
        answer('reject', { promiseCallbackID: id, reason: reason });
      });
    } catch (e) {
      answer('reject', { promiseCallbackID: id, reason: String(e) });
    }
  }

  function setEmbeddedAppInfo(info) {
    root.MobileShell.embeddedAppInfo = info;
  }

  root.MobileShell = {
    sendMessage: sendMessage,
    completePromise: completePromise,
    callPromiseFunction: callPromiseFunction,
    setEmbeddedAppInfo: setEmbeddedAppInfo,
    embeddedAppInfo: null
  };
})(this);
