// Part of the replacement server (see StubServer): the cards made from the Stripe stand-in's
// tokens, and the charges made on them.
package stubserver;

import java.util.LinkedHashMap;
import java.util.Map;

@SuppressWarnings("unchecked")
class Payments {
    static Map<String, Object> card(Store s, int uid, String id) {
        Map<String, Object> card = Store.find(s.cards, "id", id);
        return card != null && card.get("user_id").equals(uid) ? card : null;
    }

    /** The Stripe stand-in's tokens read "tok_<brand>_<last four digits>". */
    static Map<String, Object> addCard(Store s, int uid, String token) throws Api.Refusal {
        String[] parts = token.split("_");
        if (parts.length != 3 || !parts[0].equals("tok")) throw new Api.Refusal(422, "The card token is not valid");
        Map<String, Object> card = new LinkedHashMap<>();
        card.put("id", "card_" + s.newId());
        card.put("user_id", uid);
        // Any brand other than visa is reported as "Card" here, whereas Stripe names each card
        // network, such as Mastercard or American Express.
        card.put("brand", parts[1].equals("visa") ? "Visa" : "Card");
        card.put("last4", parts[2]);
        card.put("enabled", true);
        card.put("default", Store.filter(s.cards, "user_id", uid).isEmpty());
        s.cards.add(card);
        return card;
    }

    static Map<String, Object> setDefault(Store s, int uid, String id) throws Api.Refusal {
        Map<String, Object> card = card(s, uid, id);
        if (card == null) throw new Api.Refusal(404, "Card not found");
        for (Map<String, Object> other : Store.filter(s.cards, "user_id", uid)) other.put("default", other == card);
        return card;
    }

    /**
     * Charges are never declined here: any card the user owns and any positive amount succeed,
     * while a real card charge through Stripe can be refused.
     */
    static String charge(Store s, int uid, Map<String, Object> f) throws Api.Refusal {
        if (card(s, uid, String.valueOf(f.get("source_id"))) == null) throw new Api.Refusal(402, "The card is not one of yours");
        double amount = Api.toDouble(f.get("amount"));
        if (amount <= 0) throw new Api.Refusal(422, "Nothing to charge");
        Map<String, Object> charge = new LinkedHashMap<>();
        charge.put("id", "ch_" + s.newId());
        charge.put("user_id", uid);
        charge.put("card_id", f.get("source_id"));
        charge.put("amount", amount);
        charge.put("currency", f.get("currency"));
        s.charges.add(charge);
        return (String) charge.get("id");
    }
}
