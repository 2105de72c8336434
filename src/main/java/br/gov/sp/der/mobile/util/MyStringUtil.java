/*
 * Static string helpers for fixed-width padding, for reshaping placa and AIT values, for accenting
 * uppercase message words, and for checking and printing CPF and CNPJ strings. The padding helpers
 * feed verificarAjustarPlacaMF. formatarAit and verificarAjustarAitMF move between the spaced and
 * unspaced AIT forms, and formatAit builds on formatarAit. None of the helpers keeps state, so
 * they can be called in any order.
 */
package br.gov.sp.der.mobile.util;

import android.util.Patterns;

import java.util.InputMismatchException;

public class MyStringUtil {

    /**
     * Adds ch on the left until str reaches size, e.g. prePad("12", 5, '0') gives "00012". A str
     * already at or over size comes back unchanged, never truncated, and a null str throws.
     */
    public static String prePad(String str, int size, char ch) {
        int padLength = size - str.length();
        for (int i = 0; i < padLength; i++) {
            str = ch + str;
        }
        return str;
    }

    /**
     * Same rule on the right: postPad("AB", 4, ' ') gives "AB" followed by two spaces.
     */
    public static String postPad(String str, int size, char ch) {
        int padLength = size - str.length();
        for (int i = 0; i < padLength; i++) {
            str = str + ch;
        }
        return str;
    }

    /**
     * Uppercases and right-pads to 10 characters, so "abc1234" becomes "ABC1234" plus three
     * spaces; null stays null.
     */
    public static String verificarAjustarPlacaMF(String placa) {
        if (placa != null)
            return postPad(placa.toUpperCase(), 10, ' ');
        return null;
    }

    /**
     * Only a 9-character value gets a space after its second character, e.g. "ab1234567" becomes
     * "AB 1234567". Other lengths, including blank input, are only uppercased.
     */
    public static String verificarAjustarAitMF(String ait) {
        if (ait == null)
            return null;

        if (!ait.trim().equals("")) {
            if (ait.length() == 9)
                ait = ait.substring(0, 2) + " " + ait.substring(2);
        }

        return ait.toUpperCase();
    }

    /**
     * Unlike verificarAjustarPlacaMF, this trims, does not pad, and turns null into an empty
     * string.
     */
    public static String formatarPlaca(String placa) {
        if (placa == null)
            return "";
        return placa.trim().toUpperCase();
    }

    /**
     * Removes every space, undoing the one added by verificarAjustarAitMF: "AB 1234567" becomes
     * "AB1234567".
     */
    public static String formatarAit(String ait) {
        if (ait != null)
            return ait.replace(" ", "").toUpperCase();
        return "";
    }

    /**
     * Replaces each word, split on single spaces, that matches the unaccented list ignoring case
     * with the accented form at the same index. The two arrays must stay aligned and equally long.
     * "nao ha multa" becomes "NÃO HÁ multa". Words touching punctuation, such as "NAO,", do not
     * match, and a null frase throws.
     */
    public static String acentuarPalavras(String frase) {
        String[] palavras = frase.split(" ");
        String[] palavrasAcentuar = new String[]{"ANALISE", "JA", "NAO", "EH", "TRANSACAO", "INFRACAO", "INDICACAO",
                "DEVERA", "SOLICITACAO", "INVALIDO", "NUMERO", "CODIGO", "MEDIA", "VEICULO", "ADVERTENCIA", "HABILITACAO",
                "HA", "INDEXACAO", "AUTUACAO", "OBRIGATORIO", "ATRIBUIDO", "GRAVISSIMO"};
        String[] palavrasAcentuadas = new String[]{"ANÁLISE", "JÁ", "NÃO", "É", "TRANSAÇÃO", "INFRAÇÃO", "INDICAÇÃO",
                "DEVERÁ", "SOLICITAÇÃO", "INVÁLIDO", "NÚMERO", "CÓDIGO", "MÉDIA", "VEÍCULO", "ADVERTÊNCIA", "HABILITAÇÃO",
                "HÁ", "INDEXAÇÃO", "AUTUAÇÃO", "OBRIGATÓRIO", "ATRIBUÍDO", "GRAVÍSSIMO"};

        for (int i = 0; i < palavras.length; i++)
            for (int j = 0; j < palavrasAcentuar.length; j++)
                if (palavras[i].equalsIgnoreCase(palavrasAcentuar[j]))
                    palavras[i] = palavrasAcentuadas[j];

        // Joining with a trailing space and then trimming keeps inner runs of spaces, since split
        // left empty tokens for them, but drops the input's leading and trailing spaces.
        String retorno = "";

        for (String s : palavras)
            retorno += s + " ";

        return retorno.trim();
    }

    /**
     * Uses Android's built-in address pattern; the whole sequence must match, and a null target
     * throws.
     */
    public static final boolean isValidEmail(CharSequence target) {
        return Patterns.EMAIL_ADDRESS.matcher(target).matches();
    }

    /**
     * Expects a non-null string of exactly 11 digit characters. A string of one repeated digit
     * would pass the check-digit math, so those are rejected first.
     */
    public static boolean isCPF(String CPF) {
        if (CPF.equals("00000000000") || CPF.equals("11111111111") || CPF.equals("22222222222")
                || CPF.equals("33333333333") || CPF.equals("44444444444") || CPF.equals("55555555555")
                || CPF.equals("66666666666") || CPF.equals("77777777777") || CPF.equals("88888888888")
                || CPF.equals("99999999999") || (CPF.length() != 11))
            return (false);

        char dig10, dig11;
        int sm, i, r, num, peso;

        try {
            sm = 0;
            peso = 10;
            // First check digit: the first nine digits are weighted 10 down to 2. For 11144477735
            // the sum is 162, 162 % 11 = 8, and 11 - 8 = 3, matching the tenth character.
            for (i = 0; i < 9; i++) {
                num = (int) (CPF.charAt(i) - 48);
                sm = sm + (num * peso);
                peso = peso - 1;
            }

            // A result of 10 or 11 maps to '0'; otherwise adding 48 turns the value 0-9 into its
            // digit character.
            r = 11 - (sm % 11);
            if ((r == 10) || (r == 11))
                dig10 = '0';
            else
                dig10 = (char) (r + 48);

            sm = 0;
            peso = 11;
            // The second digit weights the first ten characters 11 down to 2. For the same example
            // the sum is 204, 204 % 11 = 6, and 11 - 6 = 5, matching the last character.
            for (i = 0; i < 10; i++) {
                num = (int) (CPF.charAt(i) - 48);
                sm = sm + (num * peso);
                peso = peso - 1;
            }

            r = 11 - (sm % 11);
            if ((r == 10) || (r == 11))
                dig11 = '0';
            else
                dig11 = (char) (r + 48);

            return (dig10 == CPF.charAt(9)) && (dig11 == CPF.charAt(10));
        } catch (InputMismatchException erro) {
            return (false);
        }
    }

    /**
     * Accepts only what Integer.parseInt takes, so a leading sign passes. Spaces, decimals and
     * values beyond the int range, such as an 11-digit CPF, return false. Every call also prints
     * to standard output.
     */
    public static boolean isNumeric(final String input) {
        System.out.println(String.format("Parsing string: \"%s\"", input));
        if (input == null || input.equals("")) {
            System.out.println("String cannot be parsed, it is null or empty.");
            return false;
        }
        try {
            Integer.parseInt(input);
            return true;
        } catch (NumberFormatException e) {
            System.out.println("Input String cannot be parsed to Integer.");
        }
        return false;
    }

    /**
     * Needs at least 11 characters: "11144477735" prints as "111.444.777-35", and shorter input
     * throws.
     */
    public static String imprimeCPF(String CPF) {
        return CPF.substring(0, 3) + "." + CPF.substring(3, 6) + "." + CPF.substring(6, 9) + "-" + CPF.substring(9, 11);
    }

    /**
     * Same shape as isCPF but for 14 characters. Weights run from the rightmost digit used toward
     * the left, starting at 2 and wrapping from 9 back to 2.
     */
    public static boolean isCNPJ(String CNPJ) {
        if (
                CNPJ.equals("00000000000000") ||
                        CNPJ.equals("11111111111111") ||
                        CNPJ.equals("22222222222222") ||
                        CNPJ.equals("33333333333333") ||
                        CNPJ.equals("44444444444444") ||
                        CNPJ.equals("55555555555555") ||
                        CNPJ.equals("66666666666666") ||
                        CNPJ.equals("77777777777777") ||
                        CNPJ.equals("88888888888888") ||
                        CNPJ.equals("99999999999999") ||
                        (CNPJ.length() != 14)
        )
            return (false);

        char dig13, dig14;
        int sm, i, r, num, peso;

        try {
            // Calculo do 1o. Digito Verificador
            sm = 0;
            peso = 2;
            // For 11222333000181 the first twelve digits, read right to left, weigh
            // 2,3,4,5,6,7,8,9,2,3,4,5 and sum to 102. Since 102 % 11 = 3, the digit is 11 - 3 = 8.
            for (i = 11; i >= 0; i--) {
                // converte o i-ésimo caractere do CNPJ em um número:
                // por exemplo, transforma o caractere '0' no inteiro 0
                // (48 eh a posição de '0' na tabela ASCII)
                num = (int) (CNPJ.charAt(i) - 48);
                sm = sm + (num * peso);
                peso = peso + 1;
                if (peso == 10)
                    peso = 2;
            }

            // Here the remainder itself decides: 0 or 1 gives '0', otherwise 11 - r, whereas isCPF
            // subtracts from 11 before testing.
            r = sm % 11;
            if ((r == 0) || (r == 1))
                dig13 = '0';
            else dig13 = (char) ((11 - r) + 48);

            // Calculo do 2o. Digito Verificador
            sm = 0;
            peso = 2;
            // The second pass also includes the thirteenth character. For the example the sum is
            // 120 and 120 % 11 = 10, giving 1 as the final digit.
            for (i = 12; i >= 0; i--) {
                num = (int) (CNPJ.charAt(i) - 48);
                sm = sm + (num * peso);
                peso = peso + 1;
                if (peso == 10)
                    peso = 2;
            }

            r = sm % 11;
            if ((r == 0) || (r == 1))
                dig14 = '0';
            else dig14 = (char) ((11 - r) + 48);

            // Verifica se os dígitos calculados conferem com os dígitos informados.
            return (dig13 == CNPJ.charAt(12)) && (dig14 == CNPJ.charAt(13));
        } catch (InputMismatchException erro) {
            return (false);
        }
    }

    /**
     * Needs at least 14 characters; "11222333000181" prints as "11.222.333.0001-81".
     */
    public static String imprimeCNPJ(String CNPJ) {
        // máscara do CNPJ: 99.999.999.9999-99
        return CNPJ.substring(0, 2) + "." + CNPJ.substring(2, 5) + "." + CNPJ.substring(5, 8) + "." + CNPJ.substring(8, 12) + "-" + CNPJ.substring(12, 14);
    }

    /**
     * Drops leading zeros only: "000120" becomes "120", while an all-zero or null input gives an
     * empty string.
     */
    public static String formatVolume(String numero) {
        String result = "";
        if (numero != null)
            for (char digito : numero.toCharArray()) {
                if (digito != '0') {
                    result += digito;
                } else if (digito == '0' && !result.isEmpty()) {
                    result += digito;
                }
            }

        return result;
    }

    /**
     * Strips spaces and uppercases through formatarAit, then inserts '-' before the last
     * character, so "ab 1234567" becomes "AB123456-7". An empty or null input leaves length 0, so
     * the insert at -1 throws.
     */
    public static String formatAit(String ait) {
        StringBuffer auxiliar = new StringBuffer(formatarAit(ait));
        auxiliar.insert((auxiliar.length() - 1), "-");
        return auxiliar.toString();
    }

}
