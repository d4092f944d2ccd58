// Player engine (player part): runs a JSON flow. The flow names its views, its data and a navigation
// of VIEW and END states; views are JSON asset trees where "{{path}}" strings read the data. The host
// follows the flow through hooks: viewController (a controller per flow), its view hook (each view) and
// the view's onUpdate hook (each resolved asset tree), and state (each state of the flow).

function SyncHook() {
  this.taps = [];
}
SyncHook.prototype.tap = function (name, callback) {
  this.taps.push({ name: name, callback: callback });
};
SyncHook.prototype.call = function () {
  var args = arguments;
  this.taps.forEach(function (t) { t.callback.apply(null, args); });
};

// A promise settled at once, in order (no job queue): then/catch run now when already settled.
function Settlement() {
  this.done = false;
  this.failed = false;
  this.value = undefined;
  this.thens = [];
  this.catches = [];
}
Settlement.prototype.then = function (fn) {
  if (this.done && !this.failed) fn(this.value); else if (!this.done) this.thens.push(fn);
  return this;
};
Settlement.prototype['catch'] = function (fn) {
  if (this.done && this.failed) fn(this.value); else if (!this.done) this.catches.push(fn);
  return this;
};
Settlement.prototype.settle = function (failed, value) {
  if (this.done) return;
  this.done = true;
  this.failed = failed;
  this.value = value;
  (failed ? this.catches : this.thens).forEach(function (fn) { fn(value); });
};

function readPath(data, path) {
  return path.split('.').reduce(function (node, key) {
    return node === undefined || node === null ? undefined : node[key];
  }, data);
}

function writePath(data, path, value) {
  var keys = path.split('.');
  var node = data;
  for (var i = 0; i < keys.length - 1; i++) {
    if (typeof node[keys[i]] !== 'object' || node[keys[i]] === null) node[keys[i]] = {};
    node = node[keys[i]];
  }
  node[keys[keys.length - 1]] = value;
}

var BINDING = /\{\{([^}]+)\}\}/g;

function View(controller, template) {
  this.id = template.id;
  this.controller = controller;
  this.template = template;
  this.hooks = { onUpdate: new SyncHook(), parser: new SyncHook(), resolver: new SyncHook() };
  this.lastUpdate = undefined;
}

// Resolves the template against the data: bindings read, then asset transforms of the plugins.
View.prototype.resolve = function (node) {
  var self = this;
  var controller = this.controller;
  if (typeof node === 'string') {
    var whole = /^\{\{([^}]+)\}\}$/.exec(node);
    if (whole) return readPath(controller.data, whole[1].trim());
    return node.replace(BINDING, function (m, path) {
      var value = readPath(controller.data, path.trim());
      return value === undefined || value === null ? '' : String(value);
    });
  }
  if (Array.isArray(node)) return node.map(function (n) { return self.resolve(n); });
  if (node === null || typeof node !== 'object') return node;
  var copy = {};
  Object.keys(node).forEach(function (key) { copy[key] = self.resolve(node[key]); });
  var transform = copy.type && controller.player.transforms[copy.type];
  return transform ? transform(copy, controller.api) : copy;
};

View.prototype.update = function () {
  this.lastUpdate = this.resolve(this.template);
  this.hooks.onUpdate.call(this.lastUpdate);
  return this.lastUpdate;
};

function FlowController(player, flow) {
  var self = this;
  this.player = player;
  this.flow = flow;
  this.data = flow.data || {};
  this.flowResult = new Settlement();
  this.viewController = {
    hooks: { view: new SyncHook() },
    currentView: undefined,
    onView: function (viewId) { self.showView(viewId); }
  };
  this.api = {
    get: function (path) { return readPath(self.data, path); },
    set: function (path, value) { self.set(path, value); },
    transition: function (name) { self.transition(name); }
  };
}

FlowController.prototype.start = function () {
  var navigation = this.flow.navigation || {};
  this.navigation = navigation[navigation.BEGIN] || {};
  this.player.hooks.viewController.call(this.viewController);
  this.enter(this.navigation.startState);
  return this.flowResult;
};

FlowController.prototype.enter = function (name) {
  var state = this.navigation[name];
  if (!state) {
    return this.fail('No state ' + name + ' in the navigation');
  }
  this.stateName = name;
  this.state = state;
  if (state.state_type === 'END') {
    var result = { outcome: state.outcome, data: this.data };
    this.player.hooks.state.call({ status: 'completed', ref: name, flow: this.flow, flowResult: result });
    this.flowResult.settle(false, result);
    return;
  }
  this.showView(state.ref);
  if (!this.flowResult.done) this.player.hooks.state.call(this.inProgressState());
};

FlowController.prototype.showView = function (viewId) {
  var template = (this.flow.views || []).filter(function (v) { return v.id === viewId; })[0];
  if (!template) {
    return this.fail('No view ' + viewId + ' in the flow');
  }
  var view = new View(this, template);
  this.viewController.currentView = view;
  this.viewController.hooks.view.call(view);
  view.update();
};

FlowController.prototype.fail = function (message) {
  this.player.hooks.state.call({ status: 'error', ref: this.stateName, flow: this.flow, error: message });
  this.flowResult.settle(true, message);
};

FlowController.prototype.set = function (path, value) {
  writePath(this.data, path, value);
  if (this.viewController.currentView && this.state && this.state.state_type !== 'END') {
    this.viewController.currentView.update();
  }
};

FlowController.prototype.transition = function (name) {
  if (!this.state || this.state.state_type === 'END') return;
  var transitions = this.state.transitions || {};
  var next = transitions[name] || transitions['*'];
  if (!next) {
    return this.fail('No transition ' + name + ' from ' + this.stateName);
  }
  this.enter(next);
};

FlowController.prototype.inProgressState = function () {
  var self = this;
  return {
    status: 'in-progress',
    ref: this.stateName,
    flow: this.flow,
    flowResult: this.flowResult,
    getCurrentView: function () { return self.viewController.currentView; },
    getLastViewUpdate: function () { return self.viewController.currentView.lastUpdate; },
    getCurrentFlowState: function () { return { name: self.stateName, value: self.state }; },
    transition: function (name) { self.transition(name); },
    // "{{path}}" reads the data, "{{path}} = <JSON>" writes it; gives the last value.
    evaluate: function (expressions) {
      var result;
      for (var i = 0; i < expressions.length; i++) {
        var match = /^\s*\{\{([^}]+)\}\}\s*(?:=\s*(.+))?$/.exec(expressions[i]);
        if (!match) continue;
        if (match[2] !== undefined) {
          result = JSON.parse(match[2]);
          self.set(match[1].trim(), result);
        } else {
          result = readPath(self.data, match[1].trim());
        }
      }
      return result;
    }
  };
};

function Player() {
  this.hooks = { viewController: new SyncHook(), state: new SyncHook() };
  this.transforms = {};
  this.plugins = [];
}
Player.prototype.registerPlugin = function (plugin) {
  this.plugins.push(plugin);
  plugin.apply(this);
};
// fn(asset, api) gives the asset as the host sees it; api: get(path), set(path, value), transition(name).
Player.prototype.registerTransform = function (type, fn) {
  this.transforms[type] = fn;
};
Player.prototype.start = function (flow) {
  try {
    flow = typeof flow === 'string' ? JSON.parse(flow) : flow;
  } catch (e) {
    var controller = new FlowController(this, {});
    controller.fail(String(e));
    return controller.flowResult;
  }
  return new FlowController(this, flow).start();
};
