package stubserver;

import static stubserver.DerStubServer.mfAit;
import static stubserver.DerStubServer.str;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import stubserver.DerStubServer.MfError;
import stubserver.DerStubServer.Reply;
import stubserver.DerStubServer.Request;

/**
 * Indicação de Condutor (driver indication) routes of the stand-in, answered from
 * stubs/data/stubserver/indicacao.json and the indications filed during the run:
 * mainframe LI11 (a fine by placa + AIT), LI13 (a driver by CNH, issue date and UF), LI12 (files an
 * indication and assigns its protocol), LIA2 (the latest indication of a placa + AIT); REST
 * Multa/IndicacaoCondutor/Renavam/{r}/Cnh/{c}[/Placa/{p}/Ait/{a}/Situacao/{s}] (a page of 10
 * indications, the next page starting after the keyed one), CMExt/IndicacaoCondutor/adicionar (the
 * images, stored under the protocol; answers a number, 0 stored, 3 unknown protocol),
 * CMExt/IndicacaoCondutor/GerarPdf/formulario and .../protocolo (PDFs of the request's fields).
 */
class IndicacaoRoutes {

    private static final int PAGE = 10;

    private final DerStubServer server;
    private final JsonObject data = DerStubServer.data("indicacao.json");
    /** The indications on record, then those filed through LI12, oldest first. */
    private final List<JsonObject> indicacoes = new ArrayList<>();

    IndicacaoRoutes(DerStubServer server) {
        this.server = server;
        for (JsonElement e : data.getAsJsonArray("indicacoes")) {
            indicacoes.add(e.getAsJsonObject());
        }
        server.transaction("LI11", this::li11);
        server.transaction("LI13", this::li13);
        server.transaction("LI12", this::li12);
        server.transaction("LIA2", this::lia2);
        server.rest("Multa/IndicacaoCondutor", this::lista);
        server.rest("CMExt/IndicacaoCondutor/adicionar", this::adicionar);
        server.rest("CMExt/IndicacaoCondutor/GerarPdf/formulario", this::formulario);
        server.rest("CMExt/IndicacaoCondutor/GerarPdf/protocolo", this::protocolo);
    }

    // ---- mainframe: the message after the 20-character header; the reply body after the 36 of the reply's header

    /** placa (10) + AIT (10) -> placa (10), AIT (10), UF (2), municipio (30), deadline (8), posting date (8), owner (40). */
    private String li11(String message) {
        String m = DerStubServer.pad(message, 20);
        JsonObject multa = multa(m.substring(0, 10), m.substring(10, 20));
        if (multa == null) {
            throw new MfError("0001", "INFRACAO NAO ENCONTRADA PARA A PLACA INFORMADA");
        }
        return DerStubServer.pad(str(multa, "placa"), 10) + mfAit(str(multa, "ait"))
                + DerStubServer.pad(str(multa, "uf"), 2) + DerStubServer.pad(str(multa, "municipio"), 30)
                + str(multa, "dataLimite") + str(multa, "dataPostagem") + DerStubServer.pad(str(multa, "proprietario"), 40);
    }

    /** CNH (11) + issue date yyyyMMdd + UF (2) -> CNH (11), date (8), UF (2), name (30), CPF (14), RG (11), RG's UF (2). */
    private String li13(String message) {
        String m = DerStubServer.pad(message, 21);
        JsonObject condutor = condutor(m.substring(0, 11));
        if (condutor == null || !str(condutor, "dataCnh").equals(m.substring(11, 19)) || !str(condutor, "uf").equals(m.substring(19, 21))) {
            throw new MfError("0002", "HABILITACAO NAO ENCONTRADA OU DADOS NAO CONFEREM");
        }
        return str(condutor, "cnh") + str(condutor, "dataCnh") + str(condutor, "uf") + DerStubServer.pad(str(condutor, "nome"), 30)
                + DerStubServer.pad(str(condutor, "cpf"), 14) + DerStubServer.pad(str(condutor, "rg"), 11) + DerStubServer.pad(str(condutor, "ufRg"), 2);
    }

    /**
     * placa (10), AIT (10), CNH (14), UF (2), name (30); with UF "IN" then the international licence:
     * number (14), birth date (8), birthplace (40), country (3), issue date (8), validity (8),
     * category (10). Files the indication -> placa (10), AIT (10), protocol (14: year + number),
     * date (8), time (6).
     */
    private String li12(String message) {
        String m = DerStubServer.pad(message, 66 + 91);
        JsonObject multa = multa(m.substring(0, 10), m.substring(10, 20));
        if (multa == null) {
            throw new MfError("0003", "INFRACAO NAO ENCONTRADA PARA A PLACA INFORMADA");
        }
        JsonObject ind = new JsonObject();
        ind.addProperty("protocolo", DerStubServer.now("yyyy") + String.format("%010d", server.newProtocol()));
        ind.addProperty("data", DerStubServer.now("yyyyMMdd"));
        ind.addProperty("hora", DerStubServer.now("HHmmss"));
        ind.addProperty("placa", str(multa, "placa"));
        ind.addProperty("ait", str(multa, "ait"));
        ind.addProperty("uf", m.substring(34, 36));
        ind.addProperty("nome", m.substring(36, 66).trim());
        ind.addProperty("situacao", "99");
        if (m.substring(34, 36).equals("IN")) {
            ind.addProperty("cnh", m.substring(66, 80).trim());
            ind.addProperty("dataNascInter", m.substring(80, 88));
            ind.addProperty("localNascInter", m.substring(88, 128).trim());
            ind.addProperty("codPaisInter", m.substring(128, 131));
            ind.addProperty("dataExpInter", m.substring(131, 139));
            ind.addProperty("dataValidInter", m.substring(139, 147));
            ind.addProperty("categoriaInter", m.substring(147, 157).trim());
        } else {
            ind.addProperty("cnh", m.substring(20, 34).trim());
        }
        synchronized (indicacoes) {
            indicacoes.add(ind);
        }
        return DerStubServer.pad(str(multa, "placa"), 10) + mfAit(str(multa, "ait"))
                + str(ind, "protocolo") + str(ind, "data") + str(ind, "hora");
    }

    /**
     * placa (10) + AIT (10) -> placa (10), AIT (10), protocol (14), name (30), CNH (14), UF (2),
     * date (8), situation (2), CPF (11), infraction date (8) and time (6), Renavam (11), protocol
     * date (8) and time (6). The client reads LIA2's error text from column 7, so it starts with a blank.
     */
    private String lia2(String message) {
        String m = DerStubServer.pad(message, 20);
        JsonObject ind = ultima(m.substring(0, 10), m.substring(10, 20));
        if (ind == null) {
            throw new MfError("0004", " NAO HA INDICACAO DE CONDUTOR PARA A PLACA E AUTO DE INFRACAO");
        }
        JsonObject multa = multa(str(ind, "placa"), str(ind, "ait"));
        JsonObject condutor = condutor(str(ind, "cnh"));
        String cpf = condutor == null ? "" : str(condutor, "cpf").replaceAll("\\D", "");
        return DerStubServer.pad(str(ind, "placa"), 10) + mfAit(str(ind, "ait")) + str(ind, "protocolo")
                + DerStubServer.pad(str(ind, "nome"), 30) + DerStubServer.pad(str(ind, "cnh"), 14) + DerStubServer.pad(str(ind, "uf"), 2)
                + str(ind, "data") + str(ind, "situacao") + DerStubServer.pad(cpf, 11)
                + str(multa, "dataInfracao") + str(multa, "horaInfracao") + DerStubServer.pad(str(multa, "renavam"), 11)
                + str(ind, "data") + str(ind, "hora");
    }

    // ---- REST

    /** The indications of a Renavam or of a CNH, a page at a time, in model/IndicacaoCondutor's shape. */
    private Reply lista(Request request) {
        String renavam = value(request.param("Renavam"));
        String cnh = value(request.param("Cnh"));
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject ind : snapshot()) {
            JsonObject multa = multa(str(ind, "placa"), str(ind, "ait"));
            if (renavam != null ? renavam.equals(str(multa, "renavam")) : cnh != null && cnh.equals(str(ind, "cnh"))) {
                found.add(ind);
            }
        }
        if (found.isEmpty()) {
            return Reply.notFound("NENHUMA INDICACAO DE CONDUTOR ENCONTRADA");
        }
        int from = 0;
        String placa = value(request.param("Placa"));
        if (placa != null) {
            // the next page starts after the indication the request names
            for (int i = 0; i < found.size(); i++) {
                JsonObject ind = found.get(i);
                if (placa.equals(str(ind, "placa")) && ait(request.param("Ait")).equals(str(ind, "ait"))
                        && str(ind, "situacao").equals(request.param("Situacao"))) {
                    from = i + 1;
                }
            }
        }
        JsonObject reply = new JsonObject();
        if (renavam != null) {
            reply.addProperty("renavam", renavam);
            reply.addProperty("placa", str(found.get(0), "placa"));
        } else {
            reply.addProperty("cnh", cnh);
            reply.addProperty("nome", str(found.get(0), "nome"));
        }
        JsonArray page = new JsonArray();
        for (int i = from; i < Math.min(found.size(), from + PAGE); i++) {
            page.add(detalhe(found.get(i)));
        }
        reply.add("indicacoesCondutor", page);
        return Reply.json(reply);
    }

    /** EnvioImagemCM: stored under its protocol (ano + protocolo) when that indication was filed for its placa + AIT. */
    private Reply adicionar(Request request) {
        JsonObject body = DerStubServer.GSON.fromJson(request.body, JsonObject.class);
        String protocolo = str(body, "ano") + str(body, "protocolo");
        JsonObject ind = porProtocolo(protocolo);
        if (ind == null || !str(ind, "placa").equalsIgnoreCase(str(body, "placa")) || !str(ind, "ait").equals(ait(str(body, "ait")))
                || !body.has("imagensBase64") || body.getAsJsonArray("imagensBase64").size() == 0) {
            return Reply.json(3);
        }
        synchronized (server.uploads) {
            server.uploads.computeIfAbsent(protocolo, k -> new ArrayList<>()).add(request.body);
        }
        return Reply.json(0);
    }

    /** IndicacaoCondutorFormTO of a known fine -> the form to be signed, with the request's fields. */
    private Reply formulario(Request request) throws IOException {
        JsonObject to = DerStubServer.GSON.fromJson(request.body, JsonObject.class);
        JsonObject multa = multa(str(to, "placa"), str(to, "ait"));
        if (multa == null) {
            return Reply.notFound("Infração não encontrada");
        }
        Map<String, String> fields = new LinkedHashMap<>();
        fields.put("Placa", str(to, "placa"));
        fields.put("AIT", str(to, "ait"));
        fields.put("Município da infração", str(to, "municipioInfracao") + " - " + str(to, "ufInfracao"));
        fields.put("Data limite", str(to, "dataLimite"));
        fields.put("Data de postagem", str(to, "dataPostagem"));
        fields.put("Proprietário", str(to, "nomeProprietario"));
        fields.put("Condutor indicado", str(to, "nomeCondutorIndicado"));
        fields.put("CNH", str(to, "cnhPpd") + " - " + str(to, "cnhPpdUf") + " " + str(to, "cnhPpdPais"));
        fields.put("CPF", str(to, "cpf"));
        fields.put("RG", str(to, "rg") + " - " + str(to, "rgUf"));
        return Pdf.reply("Formulário de Indicação de Condutor", fields);
    }

    /**
     * The protocol of an indication: by its protocol (IndicacaoCondutorFormTO, "yyyy.nnnnnnnnnn")
     * or, from the list's second copy (IndicacaoPDFRequest), the latest one of a placa + AIT.
     */
    private Reply protocolo(Request request) throws IOException {
        JsonObject body = DerStubServer.GSON.fromJson(request.body, JsonObject.class);
        JsonObject ind = body.has("protocolo") ? porProtocolo(str(body, "protocolo").replace(".", ""))
                : ultima(str(body, "placa"), str(body, "ait"));
        if (ind == null) {
            return Reply.notFound("Indicação de condutor não encontrada");
        }
        Map<String, String> fields = new LinkedHashMap<>();
        fields.put("Protocolo", str(ind, "protocolo").substring(0, 4) + "." + str(ind, "protocolo").substring(4));
        fields.put("Data", data(str(ind, "data")) + " " + hora(str(ind, "hora")));
        fields.put("Placa", str(ind, "placa"));
        fields.put("AIT", str(ind, "ait"));
        fields.put("Condutor indicado", str(ind, "nome"));
        fields.put("CNH", str(ind, "cnh") + " - " + str(ind, "uf"));
        fields.put("Situação", situacao(str(ind, "situacao")));
        return Pdf.reply("Protocolo de Indicação de Condutor", fields);
    }

    // ---- helpers

    private JsonObject detalhe(JsonObject ind) {
        JsonObject multa = multa(str(ind, "placa"), str(ind, "ait"));
        String situacao = str(ind, "situacao");
        JsonObject d = new JsonObject();
        d.addProperty("protocolo", str(ind, "protocolo"));
        d.addProperty("dataProtocolo", data(str(ind, "data")));
        d.addProperty("horaProtocolo", hora(str(ind, "hora")));
        d.addProperty("placa", str(ind, "placa"));
        d.addProperty("ait", str(ind, "ait"));
        d.addProperty("dataInfracao", data(str(multa, "dataInfracao")));
        d.addProperty("horaInfracao", hora(str(multa, "horaInfracao")));
        d.addProperty("nomeCondutor", str(ind, "nome"));
        d.addProperty("cnh", str(ind, "cnh"));
        d.addProperty("renavam", str(multa, "renavam"));
        d.addProperty("situacao", situacao);
        d.addProperty("situacaoDescricao", situacao(situacao));
        if (!situacao.equals("97")) {
            d.addProperty("motivoRejeicao", situacao);
            d.addProperty("motivoRejeicaoDescricao", situacao.equals("98") || situacao.equals("99")
                    ? "Tente novamente no próximo dia útil!" : str(data.getAsJsonObject("motivos"), situacao));
        }
        return d;
    }

    private static String situacao(String codigo) {
        return codigo.equals("97") ? "INDICAÇÃO ACEITA"
                : codigo.equals("98") || codigo.equals("99") ? "AGUARDANDO ANÁLISE" : "INDICAÇÃO REJEITADA";
    }

    private JsonObject multa(String placa, String ait) {
        for (JsonElement e : data.getAsJsonArray("multas")) {
            JsonObject multa = e.getAsJsonObject();
            if (str(multa, "placa").equalsIgnoreCase(placa.trim()) && str(multa, "ait").equals(ait(ait))) {
                return multa;
            }
        }
        return null;
    }

    private JsonObject condutor(String cnh) {
        for (JsonElement e : data.getAsJsonArray("condutores")) {
            if (str(e.getAsJsonObject(), "cnh").equals(cnh.trim())) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    /** The latest indication filed for a placa + AIT, or null. */
    private JsonObject ultima(String placa, String ait) {
        JsonObject found = null;
        for (JsonObject ind : snapshot()) {
            if (str(ind, "placa").equalsIgnoreCase(placa.trim()) && str(ind, "ait").equals(ait(ait))) {
                found = ind;
            }
        }
        return found;
    }

    private JsonObject porProtocolo(String protocolo) {
        for (JsonObject ind : snapshot()) {
            if (str(ind, "protocolo").equals(protocolo)) {
                return ind;
            }
        }
        return null;
    }

    private List<JsonObject> snapshot() {
        synchronized (indicacoes) {
            return new ArrayList<>(indicacoes);
        }
    }

    /** A path value, null when the client sent none ("null" or empty). */
    private static String value(String v) {
        return v == null || v.isEmpty() || v.equals("null") ? null : v;
    }

    /** The AIT's 9 characters, as the data file holds it: "1D 0012345" and "1D001234-5" give "1D0012345". */
    private static String ait(String ait) {
        return ait == null ? "" : ait.replaceAll("[ -]", "").toUpperCase();
    }

    private static String data(String yyyyMMdd) {
        return yyyyMMdd.length() < 8 ? yyyyMMdd : yyyyMMdd.substring(6, 8) + "/" + yyyyMMdd.substring(4, 6) + "/" + yyyyMMdd.substring(0, 4);
    }

    private static String hora(String hhmmss) {
        return hhmmss.length() < 6 ? hhmmss : hhmmss.substring(0, 2) + ":" + hhmmss.substring(2, 4) + ":" + hhmmss.substring(4, 6);
    }
}
