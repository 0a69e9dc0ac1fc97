/*
 * Describes the stored ObjectBox schema for four entities and returns a store builder that carries
 * it. buildModelBytes declares each entity and property with a small numeric id and a long uid,
 * then serializes the model. createModel pairs those bytes with the EntityInfo objects, whose ids
 * agree with them; for example, PlaylistIptvInfo reports entity id 4 and property ids 1 to 9. The
 * caller finishes configuring and building the store from the returned builder.
 */
package br.com.privator.evm3umanager.models;

public class ObjectBoxModel {

    public static io.objectbox.BoxStoreBuilder createModel() {
        // The builder is constructed from the model bytes, so they are built first; the
        // registrations below then attach the runtime metadata for each declared entity.
        io.objectbox.BoxStoreBuilder modelBuilder = new io.objectbox.BoxStoreBuilder(buildModelBytes());

        // There is one registration per entity in the model: PlaylistIptv, Configuracao, ItemLista
        // and Historico. ItemLista's info comes from ItemListaFields, not from an Info class.
        modelBuilder.entity(PlaylistIptvInfo.instance);
        modelBuilder.entity(ConfiguracaoInfo.instance);
        modelBuilder.entity(ItemListaFields.instance);
        modelBuilder.entity(HistoricoInfo.instance);

        return modelBuilder;
    }

    private static byte[] buildModelBytes() {
        io.objectbox.ModelBuilder model = new io.objectbox.ModelBuilder();
        // Last entity, index and relation ids of the model
        model.lastEntityId(6, 6806914471120271594L);
        model.lastIndexId(3, 7010467698055368076L);
        model.lastRelationId(4, 172462785169826412L);

        // Entity PlaylistIptv

        io.objectbox.ModelBuilder.EntityBuilder playlistIptv = model.entity("PlaylistIptv");
        // Entity id 4 is the value that PlaylistIptvInfo.getEntityId returns.
        playlistIptv.id(4, 15017872221584337L);
        // Equals fromFile's id 9 and uid. Property ids are not contiguous: this entity has no id
        // 7, and mDataAtualizacao uses 8.
        playlistIptv.lastPropertyId(9, 8659696059293653119L);
        // The second argument is a type code. Compared with PlaylistIptvInfo, 6 is the long id, 9
        // is String, 1 is boolean and 10 is Date.
        io.objectbox.ModelBuilder.PropertyBuilder playlistIptvIdProperty = playlistIptv.property("id", 6);
        playlistIptvIdProperty.id(1, 7299922702837130898L);
        playlistIptvIdProperty.flags(1);
        playlistIptv.property("mIconeLista", 9).id(2, 113599116641588319L);
        playlistIptv.property("mNomeLista", 9).id(3, 2728393047993968067L);
        playlistIptv.property("mUrlLista", 9).id(4, 2656998643865776261L);
        playlistIptv.property("mParamsLista", 9).id(5, 6576855911175064193L);
        io.objectbox.ModelBuilder.PropertyBuilder isValidProperty = playlistIptv.property("isValid", 1);
        isValidProperty.id(6, 7754376648410881200L);
        isValidProperty.flags(4);
        // Property id 8, although PlaylistIptvInfo places this property at position 6 in
        // allProperties; the positions run without gaps, but the ids do not.
        playlistIptv.property("mDataAtualizacao", 10).id(8, 7262203406997835114L);
        io.objectbox.ModelBuilder.PropertyBuilder fromFileProperty = playlistIptv.property("fromFile", 1);
        fromFileProperty.id(9, 8659696059293653119L);
        fromFileProperty.flags(4);
        playlistIptv.entityDone();

        // Entity Configuracao

        io.objectbox.ModelBuilder.EntityBuilder configuracao = model.entity("Configuracao");
        configuracao.id(5, 6592744752403304714L);
        // The highest property id is consent's 9, with the same uid; ids 5 to 7 are not used in
        // this entity.
        configuracao.lastPropertyId(9, 5442546601344146579L);
        io.objectbox.ModelBuilder.PropertyBuilder configuracaoIdProperty = configuracao.property("id", 6);
        configuracaoIdProperty.id(1, 158580419892867004L);
        configuracaoIdProperty.flags(1);
        io.objectbox.ModelBuilder.PropertyBuilder verWifiProperty = configuracao.property("verWifi", 1);
        verWifiProperty.id(2, 5379755998360446040L);
        verWifiProperty.flags(4);
        io.objectbox.ModelBuilder.PropertyBuilder playerProperty = configuracao.property("player", 5);
        playerProperty.id(3, 5647341673557529904L);
        playerProperty.flags(4);
        io.objectbox.ModelBuilder.PropertyBuilder mostraCardProperty = configuracao.property("mostraCard", 1);
        mostraCardProperty.id(4, 3255785667296992351L);
        mostraCardProperty.flags(4);
        io.objectbox.ModelBuilder.PropertyBuilder mostrouChromecastProperty = configuracao.property("mostrouChromecast", 1);
        mostrouChromecastProperty.id(8, 210251931914310308L);
        mostrouChromecastProperty.flags(4);
        io.objectbox.ModelBuilder.PropertyBuilder consentProperty = configuracao.property("consent", 5);
        consentProperty.id(9, 5442546601344146579L);
        consentProperty.flags(4);
        configuracao.entityDone();

        // Entity ItemLista

        io.objectbox.ModelBuilder.EntityBuilder itemLista = model.entity("ItemLista");
        itemLista.id(3, 2090717836626586110L);
        // The highest id is isFavorito's 13; ids 2 and 8 are not used in this entity.
        itemLista.lastPropertyId(13, 8062500226225487625L);
        // No flags: ObjectBox reads ItemLista through its all-properties constructor, as it does
        // PlaylistIptv and Configuracao, so the Kotlin field names need not match the stored ones.
        io.objectbox.ModelBuilder.PropertyBuilder itemListaIdProperty = itemLista.property("id", 6);
        itemListaIdProperty.id(1, 1496131842153933877L);
        itemListaIdProperty.flags(1);
        itemLista.property("mNomeItem", 9).id(3, 2743367623990830734L);
        itemLista.property("mUrlItem", 9).id(4, 6955548447948258459L);
        itemLista.property("mIconeItem", 9).id(5, 8073621249390357385L);
        itemLista.property("mItemCategoria", 9).id(6, 4576763785609361428L);
        io.objectbox.ModelBuilder.PropertyBuilder onlineProperty = itemLista.property("mOnline", 1);
        onlineProperty.id(7, 5663309159380870255L);
        onlineProperty.flags(4);
        io.objectbox.ModelBuilder.PropertyBuilder currentTimeProperty = itemLista.property("currentTime", 6);
        currentTimeProperty.id(9, 7044799194767884713L);
        currentTimeProperty.flags(4);
        io.objectbox.ModelBuilder.PropertyBuilder totalTimeProperty = itemLista.property("totalTime", 6);
        totalTimeProperty.id(10, 9034279146521552841L);
        totalTimeProperty.flags(4);
        io.objectbox.ModelBuilder.PropertyBuilder isVerificadoProperty = itemLista.property("isVerificado", 1);
        isVerificadoProperty.id(12, 2533854980239358732L);
        isVerificadoProperty.flags(4);
        io.objectbox.ModelBuilder.PropertyBuilder isFavoritoProperty = itemLista.property("isFavorito", 1);
        isFavoritoProperty.id(13, 8062500226225487625L);
        isFavoritoProperty.flags(4);
        // To-one relation to PlaylistIptv
        io.objectbox.ModelBuilder.PropertyBuilder playlistIdProperty = itemLista.property("playlistId", "PlaylistIptv", "playlist", 11);
        playlistIdProperty.id(11, 3133306922831078486L);
        playlistIdProperty.flags(1548);
        // This index id and uid are the pair that lastIndexId records as the highest.
        playlistIdProperty.indexId(3, 7010467698055368076L);
        itemLista.entityDone();

        // Entity Historico

        io.objectbox.ModelBuilder.EntityBuilder historico = model.entity("Historico");
        historico.id(6, 6806914471120271594L);
        historico.lastPropertyId(1, 2106186866574407517L);
        // Historico is the only entity given entity flags, and its id property uses 129 where the
        // others use 1.
        historico.flags(1);
        io.objectbox.ModelBuilder.PropertyBuilder historicoIdProperty = historico.property("id", 6);
        historicoIdProperty.id(1, 2106186866574407517L);
        historicoIdProperty.flags(129);
        // To-many relation to ItemLista
        historico.relation("listaItens", 4, 172462785169826412L, 3, 2090717836626586110L);
        historico.entityDone();

        //noinspection UnnecessaryLocalVariable
        byte[] data = model.build();
        return data;
    }
}
