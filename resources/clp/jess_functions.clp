;; jess_functions.clp - functions that Jess.java and the rules call.

;; Sum of the products of two lists (Jess.java's get-performance calls it)
(deffunction dot-product$ (?a ?b)
    (bind ?s 0.0)
    (bind ?i 1)
    (while (<= ?i (length$ ?a))
        (bind ?s (+ ?s (* (nth$ ?i ?a) (nth$ ?i ?b))))
        (bind ?i (+ ?i 1)))
    (return ?s))

;; The services-weight list of a user (Jess.java calls it while loading the capability facts)
(deffunction get-user-service-weights# (?user)
    (bind ?r (run-query* MAIN::user-services-weight ?user))
    (if (?r next) then
        (return (?r get w))
     else
        (return (create$))))

;; The ?i-th element of a list; the first one when the list is shorter (as Architecture pads it);
;; nil when it is empty
(deffunction item$ (?i ?list)
    (if (<= ?i (length$ ?list)) then (return (nth$ ?i ?list)))
    (if (> (length$ ?list) 0) then (return (nth$ 1 ?list)))
    (return nil))

;; The payloads whose bit is set in ?assignment, most significant bit first (as BitString reads it):
;; with payloads (S-band Ka-band Optical), 4 = 100 -> (S-band), 3 = 011 -> (Ka-band Optical)
(deffunction payloads-of$ (?assignment ?payloads)
    (bind ?n (length$ ?payloads))
    (bind ?res (create$))
    (bind ?i 1)
    (while (<= ?i ?n)
        (bind ?d (integer ?assignment))
        (bind ?k (- ?n ?i))
        (while (> ?k 0)
            (bind ?d (div ?d 2))
            (bind ?k (- ?k 1)))
        (if (= (mod ?d 2) 1) then (bind ?res (create$ ?res (nth$ ?i ?payloads))))
        (bind ?i (+ ?i 1)))
    (return ?res))

;; The decimal digits of a payload allocation, most significant first: 112 -> (1 1 2)
(deffunction digits$ (?x)
    (bind ?res (create$))
    (if (eq ?x nil) then (return ?res))
    (bind ?x (integer ?x))
    (while (> ?x 0)
        (bind ?res (create$ (mod ?x 10) ?res))
        (bind ?x (div ?x 10)))
    (return ?res))

;; Score of a larger-is-better figure of merit: the score of the highest threshold reached,
;; 0 below the first one
(deffunction score-LIB (?value ?thresholds ?scores)
    (bind ?s 0.0)
    (bind ?i 1)
    (while (<= ?i (length$ ?thresholds))
        (if (>= ?value (nth$ ?i ?thresholds)) then (bind ?s (nth$ ?i ?scores)))
        (bind ?i (+ ?i 1)))
    (return (float ?s)))

;; TRUE when service ?s is one of ?ids and its place in ?sats still holds -1 (not scored yet)
(deffunction unscored-service (?s ?ids ?sats)
    (bind ?i (member$ ?s ?ids))
    (if (eq ?i FALSE) then (return FALSE))
    (return (= (nth$ ?i ?sats) -1)))

;; Cost of ?n units as a multiple of the first unit's, with a learning factor:
;; n ^ (1 + log(lf) / log(2))
(deffunction learning-curve (?n ?lf)
    (return (** ?n (+ 1 (/ (log ?lf) (log 2))))))
