// Minimal Promise for web views without one: then/catch, resolve/reject and Promise.resolve,
// which is all MobileShell.js uses.
(function (root) {
  if (typeof root.Promise === 'function') {
    return;
  }

  function Promise(executor) {
    var self = this;
    self.state = 'pending';
    self.value = undefined;
    self.handlers = [];

    function settle(state, value) {
      if (self.state !== 'pending') {
        return;
      }
      if (state === 'fulfilled' && value && typeof value.then === 'function') {
        value.then(function (v) { settle('fulfilled', v); }, function (r) { settle('rejected', r); });
        return;
      }
      self.state = state;
      self.value = value;
      var handlers = self.handlers;
      self.handlers = [];
      for (var i = 0; i < handlers.length; i++) {
        run(handlers[i]);
      }
    }

    function run(handler) {
      setTimeout(function () {
        var callback = self.state === 'fulfilled' ? handler.onFulfilled : handler.onRejected;
        if (typeof callback !== 'function') {
          (self.state === 'fulfilled' ? handler.resolve : handler.reject)(self.value);
          return;
        }
        try {
          handler.resolve(callback(self.value));
        } catch (e) {
          handler.reject(e);
        }
      }, 0);
    }

    self.then = function (onFulfilled, onRejected) {
      return new Promise(function (resolve, reject) {
        var handler = { onFulfilled: onFulfilled, onRejected: onRejected, resolve: resolve, reject: reject };
        if (self.state === 'pending') {
          self.handlers.push(handler);
        } else {
          run(handler);
        }
      });
    };

    try {
      executor(function (v) { settle('fulfilled', v); }, function (r) { settle('rejected', r); });
    } catch (e) {
      settle('rejected', e);
    }
  }

  Promise.prototype['catch'] = function (onRejected) {
    return this.then(undefined, onRejected);
  };

  Promise.resolve = function (value) {
    return new Promise(function (resolve) { resolve(value); });
  };

  root.Promise = Promise;
})(this);
