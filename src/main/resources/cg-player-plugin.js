// Asset plugin of the player (player part): gives assets their behaviour. Actions transition; choices
// and multi-selects select into their binding; inputs set theirs. A "binding" is a data path.
function CGPlayerPlugin() {
  this.name = 'cg-player-plugin';
}

CGPlayerPlugin.prototype.apply = function (player) {
  function action(asset, api) {
    asset.run = function () { api.transition(asset.value); };
    return asset;
  }

  function choice(asset, api) {
    var binding = asset.binding;
    (asset.choices || []).forEach(function (option) {
      option.isSelected = api.get(binding) === option.value;
      option.select = function () { api.set(binding, option.value); };
      option.unSelect = function () { api.set(binding, null); };
    });
    asset.unSelectAll = function () { api.set(binding, null); };
    return asset;
  }

  function multiSelect(asset, api) {
    var binding = asset.binding;
    var selected = function () { return (api.get(binding) || []).slice(); };
    (asset.choices || []).forEach(function (option) {
      option.isSelected = selected().indexOf(option.value) >= 0;
      option.select = function () {
        var values = selected();
        if (values.indexOf(option.value) < 0) values.push(option.value);
        api.set(binding, values);
      };
      option.unSelect = function () {
        api.set(binding, selected().filter(function (v) { return v !== option.value; }));
      };
    });
    asset.unSelectAll = function () { api.set(binding, []); };
    return asset;
  }

  function input(asset, api) {
    var value = api.get(asset.binding);
    asset.value = value === undefined || value === null ? '' : String(value);
    asset.set = function (text) { api.set(asset.binding, text); };
    return asset;
  }

  player.registerTransform('action', action);
  player.registerTransform('choice', choice);
  player.registerTransform('exclusiveChoice', choice);
  player.registerTransform('multiSelect', multiSelect);
  player.registerTransform('input', input);
};
