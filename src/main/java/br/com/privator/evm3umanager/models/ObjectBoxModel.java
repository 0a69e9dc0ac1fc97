package br.com.privator.evm3umanager.models;

/**
 * Model for the app's ObjectBox entities. Every id and uid pair written here must match the
 * numbers used by the generated entity info classes, such as PlaylistIptvInfo.
 */
public class ObjectBoxModel {

    /**
     * The builder is created from the serialized model, and only then are the entity infos added
     * to it.
     */
    public static io.objectbox.b createModel() {
        io.objectbox.b modelBuilder = new io.objectbox.b(buildModelBytes());

        modelBuilder.a(PlaylistIptvInfo.instance);
        modelBuilder.a(Categoria.instance);
        modelBuilder.a(ItemListaFields.instance);
        modelBuilder.a(HistoricoInfo.instance);

        return modelBuilder;
    }

    private static byte[] buildModelBytes() {
        io.objectbox.f_2 model = new io.objectbox.f_2();
        // Last entity, index and relation ids of the model
        model.a(6, 6806914471120271594L);
        // These pairs repeat the highest ones used below: index 3 is on playlistId, relation 4 is
        // listaItens in Historico, and entity 6 is Historico. Adding an index, relation or entity
        // below means updating the matching pair here.
        model.b(3, 7010467698055368076L);
        model.c(4, 172462785169826412L);

        // Entity PlaylistIptv

        io.objectbox.f_2.a playlistIptv = model.a("PlaylistIptv");
        playlistIptv.a(4, 15017872221584337L);
        // This pair repeats the last property below (fromFile, 9). Id 7 is not used by any
        // property of this entity.
        playlistIptv.b(9, 8659696059293653119L);
        io.objectbox.f_2.b playlistIptvIdProperty = playlistIptv.a("id", 6);
        playlistIptvIdProperty.a(1, 7299922702837130898L);
        playlistIptvIdProperty.a(5);
        playlistIptv.a("mIconeLista", 9).a(2, 113599116641588319L);
        playlistIptv.a("mNomeLista", 9).a(3, 2728393047993968067L);
        playlistIptv.a("mUrlLista", 9).a(4, 2656998643865776261L);
        playlistIptv.a("mParamsLista", 9).a(5, 6576855911175064193L);
        io.objectbox.f_2.b isValidProperty = playlistIptv.a("isValid", 1);
        isValidProperty.a(6, 7754376648410881200L);
        isValidProperty.a(4);
        playlistIptv.a("mDataAtualizacao", 10).a(8, 7262203406997835114L);
        io.objectbox.f_2.b fromFileProperty = playlistIptv.a("fromFile", 1);
        fromFileProperty.a(9, 8659696059293653119L);
        fromFileProperty.a(4);
        playlistIptv.b();

        // Entity Configuracao

        io.objectbox.f_2.a configuracao = model.a("Configuracao");
        configuracao.a(5, 6592744752403304714L);
        // This pair repeats consent (9). Ids 5 to 7 are not used by any property here.
        configuracao.b(9, 5442546601344146579L);
        io.objectbox.f_2.b configuracaoIdProperty = configuracao.a("id", 6);
        configuracaoIdProperty.a(1, 158580419892867004L);
        configuracaoIdProperty.a(5);
        io.objectbox.f_2.b verWifiProperty = configuracao.a("verWifi", 1);
        verWifiProperty.a(2, 5379755998360446040L);
        verWifiProperty.a(4);
        io.objectbox.f_2.b playerProperty = configuracao.a("player", 5);
        playerProperty.a(3, 5647341673557529904L);
        playerProperty.a(4);
        io.objectbox.f_2.b mostraCardProperty = configuracao.a("mostraCard", 1);
        mostraCardProperty.a(4, 3255785667296992351L);
        mostraCardProperty.a(4);
        io.objectbox.f_2.b mostrouChromecastProperty = configuracao.a("mostrouChromecast", 1);
        mostrouChromecastProperty.a(8, 210251931914310308L);
        mostrouChromecastProperty.a(4);
        io.objectbox.f_2.b consentProperty = configuracao.a("consent", 5);
        consentProperty.a(9, 5442546601344146579L);
        consentProperty.a(4);
        configuracao.b();

        // Entity ItemLista

        io.objectbox.f_2.a itemLista = model.a("ItemLista");
        itemLista.a(3, 2090717836626586110L);
        // This pair repeats isFavorito (13). Ids 2, 8 and 11 are not plain properties here; 11 is
        // playlistId.
        itemLista.b(13, 8062500226225487625L);
        itemLista.a(1);
        io.objectbox.f_2.b itemListaIdProperty = itemLista.a("id", 6);
        itemListaIdProperty.a(1, 1496131842153933877L);
        itemListaIdProperty.a(5);
        itemLista.a("mNomeItem", 9).a(3, 2743367623990830734L);
        itemLista.a("mUrlItem", 9).a(4, 6955548447948258459L);
        itemLista.a("mIconeItem", 9).a(5, 8073621249390357385L);
        itemLista.a("mItemCategoria", 9).a(6, 4576763785609361428L);
        io.objectbox.f_2.b onlineProperty = itemLista.a("mOnline", 1);
        onlineProperty.a(7, 5663309159380870255L);
        onlineProperty.a(4);
        io.objectbox.f_2.b currentTimeProperty = itemLista.a("currentTime", 6);
        currentTimeProperty.a(9, 7044799194767884713L);
        currentTimeProperty.a(4);
        io.objectbox.f_2.b totalTimeProperty = itemLista.a("totalTime", 6);
        totalTimeProperty.a(10, 9034279146521552841L);
        totalTimeProperty.a(4);
        io.objectbox.f_2.b isVerificadoProperty = itemLista.a("isVerificado", 1);
        isVerificadoProperty.a(12, 2533854980239358732L);
        isVerificadoProperty.a(4);
        io.objectbox.f_2.b isFavoritoProperty = itemLista.a("isFavorito", 1);
        isFavoritoProperty.a(13, 8062500226225487625L);
        isFavoritoProperty.a(4);
        // To-one relation to PlaylistIptv
        io.objectbox.f_2.b playlistIdProperty = itemLista.a("playlistId", "PlaylistIptv", "playlist", 11);
        playlistIdProperty.a(11, 3133306922831078486L);
        playlistIdProperty.a(1548);
        // This is the same index pair recorded as the last index at the top of the model.
        playlistIdProperty.b(3, 7010467698055368076L);
        itemLista.b();

        // Entity Historico

        io.objectbox.f_2.a historico = model.a("Historico");
        historico.a(6, 6806914471120271594L);
        // Historico's only property is id, so its last property is id 1.
        historico.b(1, 2106186866574407517L);
        historico.a(1);
        io.objectbox.f_2.b historicoIdProperty = historico.a("id", 6);
        historicoIdProperty.a(1, 2106186866574407517L);
        historicoIdProperty.a(133);
        // To-many relation to ItemLista
        historico.a("listaItens", 4, 172462785169826412L, 3, 2090717836626586110L);
        historico.b();

        //noinspection UnnecessaryLocalVariable
        byte[] data = model.a();
        return data;
    }
}
