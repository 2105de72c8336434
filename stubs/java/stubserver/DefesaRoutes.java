package stubserver;

import static stubserver.DerStubServer.mfAit;
import static stubserver.DerStubServer.str;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the department's Defesa de Autuação services: mainframe WD10 (a fine by placa +
 * AIT), WD11 (files a defence and assigns its protocol), WD12 (a defence by placa + AIT), REST
 * CMExt/Defesa/adicionar (the defence's images, kept under its protocol) and
 * CMExt/Defesa/GerarPdf/protocolo (the protocol PDF). Fines and defences on record come from
 * stubs/data/stubserver/defesa.json; defences filed here are kept in memory and found by WD12.
 */
class DefesaRoutes {

    private final DerStubServer server;
    private final List<JsonObject> fines = new ArrayList<>();
    /** Defences on record, oldest first: those of the data file, then those filed here. */
    private final List<JsonObject> defences = new ArrayList<>();

    DefesaRoutes(DerStubServer server) {
        this.server = server;
        JsonObject data = DerStubServer.data("defesa.json");
        for (JsonElement e : data.getAsJsonArray("multas")) {
            fines.add(e.getAsJsonObject());
        }
        for (JsonElement e : data.getAsJsonArray("defesas")) {
            defences.add(e.getAsJsonObject());
        }
        server.transaction("WD10", this::wd10);
        server.transaction("WD11", this::wd11);
        server.transaction("WD12", this::wd12);
        server.rest("CMExt/Defesa/adicionar", this::adicionar);
        server.rest("CMExt/Defesa/GerarPdf/protocolo", this::pdf);
    }

    /** WD10: placa (10) + AIT (10). Replies the fine: placa, AIT, municipio, dates, enquadramento, owner. */
    private String wd10(String message) {
        JsonObject fine = fine(message);
        return DerStubServer.pad(str(fine, "placa"), 10) + mfAit(str(fine, "ait"))
                + DerStubServer.pad(str(fine, "municipio"), 30) + str(fine, "dataInfracao") + str(fine, "dataEntrada")
                + DerStubServer.pad(str(fine, "enquadramento"), 4) + DerStubServer.pad(str(fine, "desdobramento"), 1)
                + DerStubServer.pad(str(fine, "descricao"), 200) + DerStubServer.pad(str(fine, "nome"), 30);
    }

    /**
     * WD11: placa (10), AIT (10), municipio (30), infraction date (8), entry date (8), enquadramento
     * (4), desdobramento (1), requerente (30). Files the defence; replies placa, AIT, protocol year
     * (4) and number (10), date (8) and time (6).
     */
    private synchronized String wd11(String message) {
        JsonObject fine = fine(message);
        String fields = DerStubServer.pad(message, 101);
        if (!fields.substring(50, 58).equals(str(fine, "dataInfracao"))
                || !fields.substring(66, 71).equals(DerStubServer.pad(str(fine, "enquadramento"), 4) + str(fine, "desdobramento"))) {
            throw new DerStubServer.MfError("0003", "DADOS DA AUTUACAO NAO CONFEREM");
        }
        int number = server.newProtocol();
        JsonObject defence = new JsonObject();
        defence.addProperty("placa", str(fine, "placa"));
        defence.addProperty("ait", str(fine, "ait"));
        defence.addProperty("ano", DerStubServer.now("yyyy"));
        defence.addProperty("numero", number);
        defence.addProperty("data", DerStubServer.now("yyyyMMdd"));
        defence.addProperty("hora", DerStubServer.now("HHmmss"));
        defence.addProperty("resultado", "C");
        defence.addProperty("requerente", fields.substring(71, 101).trim());
        defence.addProperty("processo", String.format("%08d", 70000 + number));
        defence.addProperty("volume", "00000001");
        defences.add(defence);
        return DerStubServer.pad(str(fine, "placa"), 10) + mfAit(str(fine, "ait")) + protocolFields(defence);
    }

    /**
     * WD12: placa (10) + AIT (10). Replies the latest defence of that fine: protocol year, number,
     * date, time, result, placa, AIT, owner, enquadramento, municipio code, infraction date,
     * municipio, and processo (8) + volume (8) once the defence has a process.
     */
    private synchronized String wd12(String message) {
        JsonObject fine = fine(message);
        JsonObject defence = null;
        for (JsonObject d : defences) {
            if (str(d, "placa").equals(str(fine, "placa")) && str(d, "ait").equals(str(fine, "ait"))) {
                defence = d;
            }
        }
        if (defence == null) {
            throw new DerStubServer.MfError("0002", "NAO HA DEFESA CADASTRADA PARA ESTE AIT");
        }
        String reply = protocolFields(defence) + str(defence, "resultado")
                + DerStubServer.pad(str(fine, "placa"), 10) + mfAit(str(fine, "ait")) + DerStubServer.pad(str(fine, "nome"), 30)
                + DerStubServer.pad(str(fine, "enquadramento"), 4) + DerStubServer.pad(str(fine, "desdobramento"), 1)
                + str(fine, "codMunicipio") + str(fine, "dataInfracao") + DerStubServer.pad(str(fine, "municipio"), 30);
        return defence.has("processo") ? reply + str(defence, "processo") + str(defence, "volume") : reply;
    }

    /**
     * CMExt/Defesa/adicionar: DefesaImagens JSON (placa, ait, ano, protocolo, usuario,
     * imagensBase64). Keeps the body under "year.number" and answers as text the WD03 reply:
     * header, placa, AIT, year, number, processo (8), volume (8).
     */
    private synchronized DerStubServer.Reply adicionar(DerStubServer.Request request) {
        JsonObject body = DerStubServer.GSON.fromJson(request.body, JsonObject.class);
        JsonObject defence = defence(str(body, "ano"), str(body, "protocolo"));
        if (defence == null || !str(defence, "placa").equals(str(body, "placa")) || !str(defence, "ait").equals(str(body, "ait"))) {
            return DerStubServer.Reply.text("01" + DerStubServer.pad("0004", 4) + DerStubServer.pad("PROTOCOLO NAO ENCONTRADO", 73));
        }
        if (!body.has("imagensBase64") || body.getAsJsonArray("imagensBase64").size() == 0) {
            return new DerStubServer.Reply(406, "text/plain", "Nenhuma imagem");
        }
        for (JsonElement image : body.getAsJsonArray("imagensBase64")) {
            try {
                Base64.getDecoder().decode(image.getAsString());
            } catch (IllegalArgumentException e) {
                return new DerStubServer.Reply(406, "text/plain", "Imagem corrompida");
            }
        }
        server.uploads.computeIfAbsent(protocol(defence), k -> new ArrayList<>()).add(request.body);
        return DerStubServer.Reply.text("00WD03" + DerStubServer.pad("127001", 6) + DerStubServer.pad(str(body, "usuario"), 10)
                + DerStubServer.now("yyyyMMdd") + DerStubServer.now("HHmmss")
                + DerStubServer.pad(str(defence, "placa"), 10) + mfAit(str(defence, "ait"))
                + str(defence, "ano") + number(defence) + str(defence, "processo") + str(defence, "volume"));
    }

    /** CMExt/Defesa/GerarPdf/protocolo: DefesaProtocolo JSON; the PDF of a protocol on record. */
    private synchronized DerStubServer.Reply pdf(DerStubServer.Request request) throws IOException {
        JsonObject body = DerStubServer.GSON.fromJson(request.body, JsonObject.class);
        String protocolo = str(body, "protocolo");
        JsonObject defence = protocolo.length() == 14 ? defence(protocolo.substring(0, 4), protocolo.substring(4)) : null;
        if (defence == null) {
            return DerStubServer.Reply.notFound("Protocolo não encontrado: " + protocolo);
        }
        Map<String, String> fields = new LinkedHashMap<>();
        fields.put("Protocolo", protocol(defence));
        fields.put("Data do protocolo", str(body, "protocoloData"));
        fields.put("Hora do protocolo", str(body, "protocoloHora"));
        fields.put("Placa", str(body, "placa"));
        fields.put("AIT", str(body, "ait"));
        fields.put("Enquadramento", str(body, "enquadramento"));
        fields.put("Data da autuação", str(body, "dataAutuacao"));
        fields.put("Município", str(body, "municipio").trim());
        fields.put("Requerente", str(body, "requerente").trim());
        fields.put("Processo", str(body, "processo"));
        fields.put("Volume", str(body, "volume"));
        return Pdf.reply("Protocolo de Defesa de Autuação", fields);
    }

    /** The fine of a "placa (10) + AIT (10)" message, or the mainframe's error. */
    private JsonObject fine(String message) {
        String key = DerStubServer.pad(message, 20).substring(0, 20);
        for (JsonObject fine : fines) {
            if (key.equals(DerStubServer.pad(str(fine, "placa"), 10) + mfAit(str(fine, "ait")))) {
                return fine;
            }
        }
        throw new DerStubServer.MfError("0001", "AIT NAO ENCONTRADO PARA A PLACA INFORMADA");
    }

    private JsonObject defence(String ano, String numero) {
        for (JsonObject d : defences) {
            if (d.has("numero") && str(d, "ano").equals(ano) && number(d).equals(numero)) {
                return d;
            }
        }
        return null;
    }

    /** Year (4), number (10), date (8), time (6); zeros for a defence without protocol. */
    private static String protocolFields(JsonObject defence) {
        if (!defence.has("numero")) {
            return "0000" + "0000000000" + "00000000" + "000000";
        }
        return str(defence, "ano") + number(defence) + str(defence, "data") + str(defence, "hora");
    }

    /** "year.number", as the app shows it and as uploads are kept. */
    private static String protocol(JsonObject defence) {
        return str(defence, "ano") + "." + number(defence);
    }

    private static String number(JsonObject defence) {
        return String.format("%010d", defence.get("numero").getAsInt());
    }
}
