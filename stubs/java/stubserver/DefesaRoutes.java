package stubserver;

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
        return DerStubServer.pad(s(fine, "placa"), 10) + mfAit(s(fine, "ait"))
                + DerStubServer.pad(s(fine, "municipio"), 30) + s(fine, "dataInfracao") + s(fine, "dataEntrada")
                + DerStubServer.pad(s(fine, "enquadramento"), 4) + DerStubServer.pad(s(fine, "desdobramento"), 1)
                + DerStubServer.pad(s(fine, "descricao"), 200) + DerStubServer.pad(s(fine, "nome"), 30);
    }

    /**
     * WD11: placa (10), AIT (10), municipio (30), infraction date (8), entry date (8), enquadramento
     * (4), desdobramento (1), requerente (30). Files the defence; replies placa, AIT, protocol year
     * (4) and number (10), date (8) and time (6).
     */
    private synchronized String wd11(String message) {
        JsonObject fine = fine(message);
        String fields = DerStubServer.pad(message, 101);
        if (!fields.substring(50, 58).equals(s(fine, "dataInfracao"))
                || !fields.substring(66, 71).equals(DerStubServer.pad(s(fine, "enquadramento"), 4) + s(fine, "desdobramento"))) {
            throw new DerStubServer.MfError("0003", "DADOS DA AUTUACAO NAO CONFEREM");
        }
        int number = server.newProtocol();
        JsonObject defence = new JsonObject();
        defence.addProperty("placa", s(fine, "placa"));
        defence.addProperty("ait", s(fine, "ait"));
        defence.addProperty("ano", DerStubServer.now("yyyy"));
        defence.addProperty("numero", number);
        defence.addProperty("data", DerStubServer.now("yyyyMMdd"));
        defence.addProperty("hora", DerStubServer.now("HHmmss"));
        defence.addProperty("resultado", "C");
        defence.addProperty("requerente", fields.substring(71, 101).trim());
        defence.addProperty("processo", String.format("%08d", 70000 + number));
        defence.addProperty("volume", "00000001");
        defences.add(defence);
        return DerStubServer.pad(s(fine, "placa"), 10) + mfAit(s(fine, "ait")) + protocolFields(defence);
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
            if (s(d, "placa").equals(s(fine, "placa")) && s(d, "ait").equals(s(fine, "ait"))) {
                defence = d;
            }
        }
        if (defence == null) {
            throw new DerStubServer.MfError("0002", "NAO HA DEFESA CADASTRADA PARA ESTE AIT");
        }
        String reply = protocolFields(defence) + s(defence, "resultado")
                + DerStubServer.pad(s(fine, "placa"), 10) + mfAit(s(fine, "ait")) + DerStubServer.pad(s(fine, "nome"), 30)
                + DerStubServer.pad(s(fine, "enquadramento"), 4) + DerStubServer.pad(s(fine, "desdobramento"), 1)
                + s(fine, "codMunicipio") + s(fine, "dataInfracao") + DerStubServer.pad(s(fine, "municipio"), 30);
        return defence.has("processo") ? reply + s(defence, "processo") + s(defence, "volume") : reply;
    }

    /**
     * CMExt/Defesa/adicionar: DefesaImagens JSON (placa, ait, ano, protocolo, usuario,
     * imagensBase64). Keeps the body under "year.number" and answers as text the WD03 reply:
     * header, placa, AIT, year, number, processo (8), volume (8).
     */
    private synchronized DerStubServer.Reply adicionar(DerStubServer.Request request) {
        JsonObject body = DerStubServer.GSON.fromJson(request.body, JsonObject.class);
        JsonObject defence = defence(s(body, "ano"), s(body, "protocolo"));
        if (defence == null || !s(defence, "placa").equals(s(body, "placa")) || !s(defence, "ait").equals(s(body, "ait"))) {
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
        return DerStubServer.Reply.text("00WD03" + DerStubServer.pad("127001", 6) + DerStubServer.pad(s(body, "usuario"), 10)
                + DerStubServer.now("yyyyMMdd") + DerStubServer.now("HHmmss")
                + DerStubServer.pad(s(defence, "placa"), 10) + mfAit(s(defence, "ait"))
                + s(defence, "ano") + number(defence) + s(defence, "processo") + s(defence, "volume"));
    }

    /** CMExt/Defesa/GerarPdf/protocolo: DefesaProtocolo JSON; the PDF of a protocol on record. */
    private synchronized DerStubServer.Reply pdf(DerStubServer.Request request) throws IOException {
        JsonObject body = DerStubServer.GSON.fromJson(request.body, JsonObject.class);
        String protocolo = s(body, "protocolo");
        JsonObject defence = protocolo.length() == 14 ? defence(protocolo.substring(0, 4), protocolo.substring(4)) : null;
        if (defence == null) {
            return DerStubServer.Reply.notFound("Protocolo não encontrado: " + protocolo);
        }
        Map<String, String> fields = new LinkedHashMap<>();
        fields.put("Protocolo", protocol(defence));
        fields.put("Data do protocolo", s(body, "protocoloData"));
        fields.put("Hora do protocolo", s(body, "protocoloHora"));
        fields.put("Placa", s(body, "placa"));
        fields.put("AIT", s(body, "ait"));
        fields.put("Enquadramento", s(body, "enquadramento"));
        fields.put("Data da autuação", s(body, "dataAutuacao"));
        fields.put("Município", s(body, "municipio").trim());
        fields.put("Requerente", s(body, "requerente").trim());
        fields.put("Processo", s(body, "processo"));
        fields.put("Volume", s(body, "volume"));
        return Pdf.reply("Protocolo de Defesa de Autuação", fields);
    }

    /** The fine of a "placa (10) + AIT (10)" message, or the mainframe's error. */
    private JsonObject fine(String message) {
        String key = DerStubServer.pad(message, 20).substring(0, 20);
        for (JsonObject fine : fines) {
            if (key.equals(DerStubServer.pad(s(fine, "placa"), 10) + mfAit(s(fine, "ait")))) {
                return fine;
            }
        }
        throw new DerStubServer.MfError("0001", "AIT NAO ENCONTRADO PARA A PLACA INFORMADA");
    }

    private JsonObject defence(String ano, String numero) {
        for (JsonObject d : defences) {
            if (d.has("numero") && s(d, "ano").equals(ano) && number(d).equals(numero)) {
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
        return s(defence, "ano") + number(defence) + s(defence, "data") + s(defence, "hora");
    }

    /** "year.number", as the app shows it and as uploads are kept. */
    private static String protocol(JsonObject defence) {
        return s(defence, "ano") + "." + number(defence);
    }

    private static String number(JsonObject defence) {
        return String.format("%010d", defence.get("numero").getAsInt());
    }

    /** The mainframe's 10-character AIT: two characters, a space, the rest ("1E 1234567"). */
    private static String mfAit(String ait) {
        return DerStubServer.pad(ait.length() == 9 ? ait.substring(0, 2) + " " + ait.substring(2) : ait, 10);
    }

    private static String s(JsonObject o, String name) {
        return o.has(name) && !o.get(name).isJsonNull() ? o.get(name).getAsString() : "";
    }
}
