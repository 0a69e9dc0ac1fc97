/*
 * Describes Configuracao to ObjectBox as static singletons: its class, its names and entity id,
 * its properties and how to read ids and open cursors. Static fields initialize in declaration
 * order, so instance must exist before the Property fields that reference it. ConfiguracaoCursor
 * reads its property ids and idGetter from here.
 */
package br.com.privator.evm3umanager.models;

import io.objectbox.EntityInfo;
import io.objectbox.Property;
import io.objectbox.internal.CursorFactory;
import io.objectbox.internal.IdGetter;

/** ObjectBox entity info for Configuracao: its properties and how to handle cursors. */
public final class ConfiguracaoInfo implements EntityInfo<Configuracao> {

  public static final Class<Configuracao> entityClass = Configuracao.class;
  public static final CursorFactory<Configuracao> cursorFactory = new ConfiguracaoCursor.Factory();

  static final ConfiguracaoIdGetter idGetter = new ConfiguracaoIdGetter();

  /** Must come before the properties, which take it during static initialization. */
  public static final ConfiguracaoInfo instance = new ConfiguracaoInfo();

  /** Position in allProperties, property id from ObjectBoxModel, field name, stored name. */
  public static final Property<Configuracao> idProperty =
      new Property<>(instance, 0, 1, Long.TYPE, "id", true, "id");
  public static final Property<Configuracao> verWifiProperty =
      new Property<>(instance, 1, 2, Boolean.TYPE, "verWifi");
  /**
   * The false marks this as not the id property, unlike the true on idProperty. "player" is the
   * name playerType is kept under in the store.
   */
  public static final Property<Configuracao> playerTypeProperty =
      new Property<>(instance, 2, 3, Integer.TYPE, "playerType", false, "player");
  public static final Property<Configuracao> mostraCardProperty =
      new Property<>(instance, 3, 4, Boolean.TYPE, "mostraCard");
  /**
   * Stored under mostrouChromecast, the same name that ConfiguracaoCursor's field id uses.
   */
  public static final Property<Configuracao> isChromecastShownProperty =
      new Property<>(instance, 4, 8, Boolean.TYPE, "isChromecastShown", false, "mostrouChromecast");
  public static final Property<Configuracao> consentProperty =
      new Property<>(instance, 5, 9, Integer.TYPE, "consent");

  /**
   * The order must follow each property's position argument, from 0 to 5.
   */
  public static final Property<Configuracao>[] allProperties = new Property[] {
    idProperty,
    verWifiProperty,
    playerTypeProperty,
    mostraCardProperty,
    isChromecastShownProperty,
    consentProperty
  };

  @SuppressWarnings("unchecked")
  @Override
  public Property<Configuracao>[] getAllProperties() {
    return allProperties;
  }

  @Override
  public Class<Configuracao> getEntityClass() {
    return entityClass;
  }

  /** Matches the entity id 5 given to Configuracao in ObjectBoxModel. */
  @Override
  public int getEntityId() {
    return 5;
  }

  @Override
  public String getEntityName() {
    return "Configuracao";
  }

  @Override
  public Property<Configuracao> getIdProperty() {
    return idProperty;
  }

  @Override
  public IdGetter<Configuracao> getIdGetter() {
    return idGetter;
  }

  @Override
  public CursorFactory<Configuracao> getCursorFactory() {
    return cursorFactory;
  }

  @Override
  public String getDbName() {
    // The stored name of the entity, the same as its entity name.
    return "Configuracao";
  }

  static final class ConfiguracaoIdGetter implements IdGetter<Configuracao> {
    @Override
    public long getId(Configuracao object) {
      // Gives ObjectBox the entity's id. The cursor's getId goes through this.
      return object.getId();
    }
  }

}
