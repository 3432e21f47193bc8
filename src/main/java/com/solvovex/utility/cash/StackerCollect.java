package com.solvovex.utility.cash;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

/**
 * A collection unit of the machine (the coin box or the note unit) and the pieces counted into it
 * since its counters were last reset, that is during the current transaction or replenishment.
 */
public class StackerCollect implements Parcelable {

    private final String name;
    /** true for the unit that takes notes, false for the one that takes coins */
    private final boolean forNotes;
    private final List<DenominationInStacker> pieceAdded = new ArrayList<>();

    public StackerCollect(String name, boolean forNotes) {
        this.name = name;
        this.forNotes = forNotes;
    }

    protected StackerCollect(Parcel in) {
        name = in.readString();
        forNotes = in.readByte() != 0;
        int count = in.readInt();
        for (int i = 0; i < count; i++) {
            Denomination denomination = in.readParcelable(Denomination.class.getClassLoader());
            pieceAdded.add(new DenominationInStacker(denomination, in.readInt()));
        }
    }

    public String getName() {
        return name;
    }

    public boolean isForNotes() {
        return forNotes;
    }

    /**
     * Sets the count of one denomination counted into this unit; a count of 0 removes it.
     */
    public void setPieceAdded(Denomination denomination, int nbPiece) {
        for (int i = 0; i < pieceAdded.size(); i++) {
            if (pieceAdded.get(i).getDenomination().equals(denomination)) {
                pieceAdded.remove(i);
                break;
            }
        }
        if (nbPiece > 0) {
            pieceAdded.add(new DenominationInStacker(denomination, nbPiece));
        }
    }

    public void resetPieceAdded() {
        pieceAdded.clear();
    }

    public List<DenominationInStacker> getPieceForDenomination() {
        return new ArrayList<>(pieceAdded);
    }

    public float getTotalInStackerCollect() {
        float total = 0f;
        for (DenominationInStacker piece : pieceAdded) {
            total += piece.getDenomination().getValue() * piece.getNbPiece();
        }
        return total;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeByte((byte) (forNotes ? 1 : 0));
        dest.writeInt(pieceAdded.size());
        for (DenominationInStacker piece : pieceAdded) {
            dest.writeParcelable(piece.getDenomination(), flags);
            dest.writeInt(piece.getNbPiece());
        }
    }

    public static final Creator<StackerCollect> CREATOR = new Creator<StackerCollect>() {
        @Override
        public StackerCollect createFromParcel(Parcel in) {
            return new StackerCollect(in);
        }

        @Override
        public StackerCollect[] newArray(int size) {
            return new StackerCollect[size];
        }
    };

    /**
     * A count of pieces of one denomination.
     */
    public static class DenominationInStacker {

        private final Denomination denomination;
        private final int nbPiece;

        public DenominationInStacker(Denomination denomination, int nbPiece) {
            this.denomination = denomination;
            this.nbPiece = nbPiece;
        }

        public Denomination getDenomination() {
            return denomination;
        }

        public int getNbPiece() {
            return nbPiece;
        }
    }
}
